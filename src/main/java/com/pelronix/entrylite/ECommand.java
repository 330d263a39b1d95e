package com.pelronix.entrylite;

/**
 * 定义LiteSDK与OpenSDK之间通信的命令
 * enum names have the rule as {TYPE}2{DST_TYPE}_{NAME},
 * for instance: W2S means "from window to sandbox"
 */
enum ECommand
{
    // Client window from game/external app
    G_SEND_MESSAGE_TO_APP(10001),

    // Client window --> server sandbox
    W2S_SEND_MSG_TO_GAME(20001),
    W2S_SEND_MSG_TO_WINDOW(20002),
    W2S_RPC_CALL(20003),
    W2S_INFORM_CLOSE(20004),
    W2S_OPEN_NEW(20005),

    // Server sandbox ---> client window
    S2W_SEND_MESSAGE_TO_WINDOW(30001),
    S2W_RPC_CALL(30002),
    S2W_RPC_CALL_RET(30003),
    S2W_REQUEST_CLOSE(30004),
    S2W_RPC_REMOVE_CACHED_FUNC(30005),

    // Server sandbox ---> entryLite
    S2E_SDK_INITIALIZED(40001),
    S2E_ON_CGI_PROCESS_COMPLETE(40002),
    S2E_START_PUERTS_VM(40003),
    S2E_PERFORM_ENTRY_ACTION(40004),
    S2E_SEND_RESPONSE(40005),

    // Parent window ---> server sandbox
    P2S_RPC_CALL(50001),

    // Server sandbox ---> parent window
    S2P_RPC_CALL(60001),
    S2P_RPC_CALL_RET(60002),
    S2P_RPC_REMOVE_CACHED_FUNC(60003),
    S2P_MOUNT_AND_EXEC_APP(60004),

    // EntryLite ---> server sandbox
    E2S_EXEC_URL(70001),
    E2S_ENTRY_ACTION_CALLBACK(70002),

    // Window ---> EntryLite
    W2E_RESET_RENDER_SCALE(80001),
    W2E_ENABLE_ABS_MOUSE_POS_UPDATE(80002),

    // EntryLite ---> window
    E2W_UPDATE_VIEW_RECT_INFO(90001),
    E2W_UPDATE_MONITOR_INFO(90002),
    E2W_UPDATE_ABS_MOUSE_POSITION(90003),
    E2W_UPDATE_GAME_RESOLUTION(90004),

    /**
     * fromValue returns this for any unknown code, so callers never receive null.
     */
    INVALID(-1);

    private final int value;

    ECommand(int value)
    {
        this.value = value;
    }

    /**
     * Linear scan over all constants. Values are grouped by direction, one block of ten thousand
     * per sender and receiver pair.
     */
    public static ECommand fromValue(int value)
    {
        for (ECommand action : ECommand.values())
        {
            if (action.getValue() == value)
            {
                return action;
            }
        }
        return INVALID;
    }

    public int getValue()
    {
        return value;
    }
}
