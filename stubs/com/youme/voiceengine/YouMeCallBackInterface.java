// Stand-in for the YouMe voice SDK's callback type (the voice service is not to be had here).
package com.youme.voiceengine;

public interface YouMeCallBackInterface {

    void onEvent(int eventType, int errorCode, String channel, Object param);

    void onRequestRestAPI(int requestID, int errorCode, String query, String result);

    void onMemberChange(String channel, MemberChange[] changes, boolean isUpdate);

    void onBroadcast(int type, String channel, String param1, String param2, String content);
}
