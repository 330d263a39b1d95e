/*
 * Carries out view and SDK actions requested through S2E_PERFORM_ENTRY_ACTION messages. Initialize
 * registers the handler that parses each message. The handler reads an actionId, an action type
 * and a nested parameter object, then calls the matching helper. Most helpers look a view up by
 * viewId and report back with an E2S_ENTRY_ACTION_CALLBACK message carrying actionId, succeed and
 * errMsg. REOPEN_SDK sends no callback.
 */
package com.pelronix.entrylite;

import com.pelronix.embedded.PxView;

import org.json.JSONException;
import org.json.JSONObject;

class EntryActionMgr {
    enum EActionType {
        SET_VIEW_SIZE(0),
        SET_VIEW_POSITION(1),
        SET_VIEW_VISIBILITY(2),
        CLOSE_VIEW(3),
        REOPEN_SDK(4),

        SET_CONFIG(5),

        SEND_MESSAGE(6),

        INVALID(-1);

        private final int value;

        EActionType(int value) {
            this.value = value;
        }

        /**
         * Linear scan over the constants. Any unmatched code, and -1 itself, yields INVALID, which
         * the dispatcher answers with "invalid action type".
         */
        public static EntryActionMgr.EActionType fromValue(int value)
        {
            for (EntryActionMgr.EActionType action : EntryActionMgr.EActionType.values())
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

    /**
     * Builds {"cmd":70002,"args":{"actionId","succeed","errMsg"}}. If the JSON cannot be built,
     * the error is only logged and the requester gets no reply.
     */
    private static void SendEntryActionResult(int actionId, boolean succeed, String errMsg) {
        try {
            JSONObject object = new JSONObject();
            object.put("cmd", ECommand.E2S_ENTRY_ACTION_CALLBACK.getValue());
            JSONObject args = new JSONObject();
            args.put("actionId", actionId);
            args.put("succeed", succeed);
            args.put("errMsg", errMsg);
            object.put("args", args);
            OpenPlatformMgr.SendMessage(object.toString());
        } catch (JSONException ex) {
            Logger.Error(String.format("EntryActionMgr SendEntryActionResult error, %s", ex.getMessage()));
            return;
        }
    }

    private static void SetViewSize(int actionId,int viewId, int width, int height) {
        ViewWrapper wrapper = ViewWrapperMgr.GetViewWrapperByViewId(viewId);
        if (wrapper != null) {
            ViewInfo viewInfo = wrapper.GetViewInfo();
            // Keeps the current x and y and replaces only the size, by building a new ViewInfo
            // instead of changing the old one.
            wrapper.SetViewInfo(new ViewInfo(viewInfo.x, viewInfo.y, width, height));
            SendEntryActionResult(actionId, true, "success");
        } else {
            SendEntryActionResult(actionId, false, String.format("viewId %d not exists", viewId));
        }
    }

    private static void SetViewPosition(int actionId,int viewId, int x, int y) {
        ViewWrapper wrapper = ViewWrapperMgr.GetViewWrapperByViewId(viewId);
        if (wrapper != null) {
            ViewInfo viewInfo = wrapper.GetViewInfo();
            // The reverse of SetViewSize: the position changes while the current width and height
            // are kept.
            wrapper.SetViewInfo(new ViewInfo(x, y, viewInfo.width, viewInfo.height));
            SendEntryActionResult(actionId, true, "success");
        } else {
            SendEntryActionResult(actionId, false, String.format("viewId %d not exists", viewId));
        }
    }

    private static void SetViewVisibility(int actionId,int viewId, boolean visible) {
        ViewWrapper wrapper = ViewWrapperMgr.GetViewWrapperByViewId(viewId);
        if (wrapper != null) {
            wrapper.SetVisibility(visible);
            SendEntryActionResult(actionId, true, "success");
        } else {
            SendEntryActionResult(actionId, false, String.format("viewId %d not exists", viewId));
        }
    }

    private static void CloseView(int actionId,int viewId) {
        ViewWrapper wrapper = ViewWrapperMgr.GetViewWrapperByViewId(viewId);
        if (wrapper != null) {
            // Removed from the manager before the view is destroyed, so later lookups by this
            // viewId report "not exists".
            ViewWrapperMgr.RemoveViewWrapper(wrapper);
            wrapper.DestroyPxView();
            SendEntryActionResult(actionId, true, "success");
        } else {
            SendEntryActionResult(actionId, false, String.format("viewId %d not exists", viewId));
        }
    }

    /**
     * Restarts the VM and then requeues every pending LiteClient request. StartUpSdkVM clears the
     * availability flag, so the resend only queues; the requests are pushed once the restarted SDK
     * sends S2E_SDK_INITIALIZED.
     */
    private static void ReopenSdk() {
        OpenPlatformMgr.ShutdownSdkVM();
        OpenPlatformMgr.StartUpSdkVM();
        LiteClient.ResendAllRequests();
    }

    private static void SetConfig(int actionId, String config) {
        int ret = OpenPlatformMgr.SetConfig(config);
        // A native code of 0 means success; for example, code 3 is reported as "set config failed
        // with code 3".
        SendEntryActionResult(actionId, ret == 0, ret == 0 ? "success" : String.format("set config failed with code %d", ret));
    }

    static private void SendMessageToView(int actionId, int viewId, String msg) {
        ViewWrapper wrapper = ViewWrapperMgr.GetViewWrapperByViewId(viewId);
        if (wrapper == null) {
            SendEntryActionResult(actionId, false, String.format("viewId %d not exists", viewId));
            return;
        }

        PxView pxView = wrapper.GetPxView();
        if (pxView == null) {
            SendEntryActionResult(actionId, false, String.format("viewId %d view is null", viewId));
            return;
        }

        // The message is addressed with the PxView's own id from GetPxViewId, not with the viewId
        // from the request.
        pxView.SendMessage(msg, pxView.GetPxViewId());
        SendEntryActionResult(actionId, true, "success");
    }

    private static void OnEntryActionMsgReceived(String msg) {
        // Stays -1 until the actionId is parsed, so a failure before that point sends no callback.
        int actionId = -1;
        try {
            JSONObject object = new JSONObject(msg);
            JSONObject args = object.getJSONObject("args");
            actionId = args.getInt("actionId");
            EntryActionMgr.EActionType actionType = EntryActionMgr.EActionType.fromValue(args.getInt("type"));
            // The message nests two "args" objects: the outer one holds actionId and type, and the
            // inner one holds the parameters for the action.
            JSONObject params = args.getJSONObject("args");
            switch (actionType) {
                case SET_VIEW_SIZE:
                    SetViewSize(actionId, params.getInt("viewId"), params.getInt("width"), params.getInt("height"));
                    break;
                case SET_VIEW_POSITION:
                    SetViewPosition(actionId, params.getInt("viewId"), params.getInt("x"), params.getInt("y"));
                    break;
                case SET_VIEW_VISIBILITY:
                    SetViewVisibility(actionId, params.getInt("viewId"), params.getBoolean("visible"));
                    break;
                case CLOSE_VIEW:
                    CloseView(actionId, params.getInt("viewId"));
                    break;
                case REOPEN_SDK:
                    ReopenSdk();
                    break;
                case SET_CONFIG:
                    SetConfig(actionId, params.getString("config"));
                    break;
                case SEND_MESSAGE:
                    SendMessageToView(actionId, params.getInt("viewId"), params.getString("msg"));
                    break;
                default:
                    SendEntryActionResult(actionId, false, "invalid action type");
                    break;
            }
        } catch (JSONException ex) {
            Logger.Error(String.format("EntryActionMgr OnEntryActionMsgReceived error, %s", ex.getMessage()));
            if (actionId >= 0) {
                SendEntryActionResult(actionId, false, ex.getMessage());
            }
            return;
        }
    }

    /**
     * Must run before the sandbox sends any entry action, or those messages have no handler.
     */
    public static void Initialize() {
        CmdDispatcher.AddCmdHandler(ECommand.S2E_PERFORM_ENTRY_ACTION, new ICmdHandler() {
            @Override
            public void Process(String msg) {
                OnEntryActionMsgReceived(msg);
            }
        });
    }

}
