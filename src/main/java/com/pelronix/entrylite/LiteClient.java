/*
 * Sends URL requests to the SDK and routes the responses back. Each request gets an increasing id.
 * It is kept in gRequestMap until its response arrives and is put in gSendQueue until it is sent.
 * The queue is sent at once when OpenPlatformMgr reports the SDK available, and otherwise when
 * S2E_SDK_INITIALIZED arrives. Responses are matched by requestId and passed to PxEntryLite.
 */
package com.pelronix.entrylite;

import java.util.LinkedHashMap;
import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

class LiteClient
{
    static class Request
    {
        private String url;
        private int reqId;

        public Request(String url, int reqId)
        {
            this.url = url;
            this.reqId = reqId;
        }

        public int GetRequestId()
        {
            return reqId;
        }
        public String GetUrl() { return url; }
    }

    private static LinkedList<Request> gSendQueue = new LinkedList<>();
    /**
     * Holds every request still waiting for a response. Insertion order is kept, so
     * ResendAllRequests replays requests in the order they were sent.
     */
    private static LinkedHashMap<Integer, Request> gRequestMap = new LinkedHashMap<>();
    private static int gReqId = 0;

    // returns the number of queue entries processed
    private static int PushAllRequestsToServer()
    {
        int count =0;
        while (!gSendQueue.isEmpty())
        {
            Request req = gSendQueue.poll();
            if (null != req)
            {
                try
                {
                    JSONObject object = new JSONObject();
                    object.put("cmd", ECommand.E2S_EXEC_URL.getValue());
                    JSONObject args = new JSONObject();
                    args.put("requestId", req.GetRequestId());
                    args.put("url", req.GetUrl());
                    object.put("args", args);
                    OpenPlatformMgr.SendMessage(object.toString());
                } catch (JSONException ex)
                {
                    Logger.Error(String.format("LiteClient PushAllRequestsToSdk error, %s", ex.getMessage()));
                }
            }
            // Counts every entry polled, including null entries and failed sends.
            count ++;
        }
        return count;
    }

    private static void OnResponseMsgReceived(String msg) {
        try
        {
            JSONObject object = new JSONObject(msg);
            JSONObject args = object.getJSONObject("args");
            int reqId = args.getInt("requestId");
            // The id is stripped, so PushMessage gets only the payload: {"requestId":3,"body":…}
            // becomes PushMessage(3, {"body":…}).
            args.remove("requestId");

            if (gRequestMap.containsKey(reqId))
            {
                // Removing the entry means a duplicate response for the same id goes to the
                // warning branch instead of being delivered twice.
                gRequestMap.remove(reqId);
                PxEntryLite.PushMessage(reqId, args.toString());
            } else {
                Logger.Warn(String.format("LiteClient OnResponseMsgReceived reqId %d not exists", reqId));
            }
        } catch (JSONException ex) {
            Logger.Error(String.format("LiteClient OnResponseMsgReceived error, %s", ex.getMessage()));
            return;
        }
    }


    public static void Initialize()
    {
        CmdDispatcher.AddCmdHandler(ECommand.S2E_SDK_INITIALIZED,
                new ICmdHandler()
                {
                    @Override
                    public void Process(String cmdMsg)
                    {
                        // Sends the queue without checking IsSdkAvailable, because this message is
                        // the signal that the SDK is ready.
                        if (!gSendQueue.isEmpty())
                        {
                           PushAllRequestsToServer();
                        }
                    }
                }
        );

        CmdDispatcher.AddCmdHandler(ECommand.S2E_SEND_RESPONSE,
                new ICmdHandler()
                {
                    @Override
                    public void Process(String cmdMsg)
                    {
                        OnResponseMsgReceived(cmdMsg);
                    }
                }
        );
    }

    public static int SendRequest(String url)
    {
        Request req = new Request(url, GenerateRequestId());
        gRequestMap.put(req.GetRequestId(), req);
        gSendQueue.add(req);

        // When the SDK is unavailable, the request stays queued, and the id is still returned at
        // once so the caller can match the later response.
        if(OpenPlatformMgr.IsSdkAvailable()){
            PushAllRequestsToServer();
        }
        return req.GetRequestId();
    }

    // rebuild gSendQueue from gRequestMap
    public static void ResendAllRequests() {
        // Cleared first so a request still in the queue is not added twice.
        gSendQueue.clear();
        for (Request req : gRequestMap.values()) {
            gSendQueue.add(req);
        }
        if (OpenPlatformMgr.IsSdkAvailable()) {
            PushAllRequestsToServer();
        }
    }
    private static int GenerateRequestId() {
        // Pre-increment, so the first id is 1 and ids count up by one.
        return ++gReqId;
    }
}
