/*
 * Declares the calls a friend channel answers: two capability checks, four send actions that each
 * carry a request, a sequence id and an observer id, and a paged friend query.
 */
package com.tencent.gcloud.msdk.core.friend;

import com.tencent.gcloud.msdk.api.friend.MSDKFriendReqInfo;

/**
 * A friend channel (share, message, query), loaded by class name.
 */
public interface IFriend {
    boolean isBackendSupported(int showPlat, int type, String seqID);

    boolean needOpenid2Uid(int shareType, MSDKFriendReqInfo reqInfo, String seqID);

    void share(MSDKFriendReqInfo reqInfo, String seqID, int observerId);

    void sendMessage(MSDKFriendReqInfo reqInfo, String seqID, int observerId);

    void sendToGameCenter(MSDKFriendReqInfo reqInfo, String seqID, int observerId);

    void addFriend(MSDKFriendReqInfo reqInfo, String seqID, int observerId);

    /**
     * offset and pageSize page the query, and unlike the send actions it takes no observer id.
     */
    void queryFriends(String type, int offset, int pageSize, boolean callerUserInfo, String seqID, String extInfo);
}
