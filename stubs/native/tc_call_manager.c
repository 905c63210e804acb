/* Stand-in for the gateway's native call manager (TcCallManager's JNI side). */
#include <jni.h>

#define TCM(name) JNIEXPORT jint JNICALL Java_com_obbefen_ip3052_framework_service_TcCallManager_##name

TCM(Init)(JNIEnv *env, jobject thiz) { return 0; }
TCM(Start)(JNIEnv *env, jobject thiz) { return 0; }
TCM(Destroy)(JNIEnv *env, jobject thiz) { return 0; }
TCM(Config)(JNIEnv *env, jobject thiz, jstring a0) { return 0; }
TCM(SetIGAuthenticate)(JNIEnv *env, jobject thiz, jstring a0, jstring a1) { return 0; }
TCM(SetIGRemoveTable)(JNIEnv *env, jobject thiz, jobjectArray a0, jint a1) { return 0; }
TCM(SetIGWANIP)(JNIEnv *env, jobject thiz, jstring a0) { return 0; }
TCM(SetIGWiFiSecurity)(JNIEnv *env, jobject thiz, jstring a0) { return 0; }
TCM(StartIGUpgrade)(JNIEnv *env, jobject thiz) { return 0; }
TCM(CheckIGUpgrade)(JNIEnv *env, jobject thiz, jstring a0) { return 0; }
TCM(Register)(JNIEnv *env, jobject thiz, jint a0) { return 0; }
TCM(Unregister)(JNIEnv *env, jobject thiz, jint a0) { return 0; }
TCM(Reregister)(JNIEnv *env, jobject thiz, jint a0) { return 0; }
TCM(StopRegister)(JNIEnv *env, jobject thiz, jint a0) { return 0; }
TCM(SendRegister)(JNIEnv *env, jobject thiz, jint a0) { return 0; }
TCM(SendKeepAlive)(JNIEnv *env, jobject thiz, jint a0) { return 0; }
TCM(MakeCall)(JNIEnv *env, jobject thiz, jstring a0) { return 0; }
TCM(SinglePagingCall)(JNIEnv *env, jobject thiz, jstring a0) { return 0; }
TCM(AllPagingCall)(JNIEnv *env, jobject thiz) { return 0; }
TCM(VoiceMailCall)(JNIEnv *env, jobject thiz) { return 0; }
TCM(AcceptCall)(JNIEnv *env, jobject thiz) { return 0; }
TCM(EndCall)(JNIEnv *env, jobject thiz) { return 0; }
TCM(HoldAndAnswerCall)(JNIEnv *env, jobject thiz) { return 0; }
TCM(ReleaseAndAnswerCall)(JNIEnv *env, jobject thiz) { return 0; }
TCM(ThreeWayConferenceCalll)(JNIEnv *env, jobject thiz) { return 0; }
TCM(CancelConferenceCall)(JNIEnv *env, jobject thiz) { return 0; }
TCM(IGCPStart)(JNIEnv *env, jobject thiz, jint a0, jstring a1) { return 0; }
TCM(IGCPStop)(JNIEnv *env, jobject thiz, jint a0) { return 0; }
TCM(IgcpSetDefault)(JNIEnv *env, jobject thiz) { return 0; }
TCM(RejectCall)(JNIEnv *env, jobject thiz) { return 0; }
TCM(SendDTMF)(JNIEnv *env, jobject thiz, jint a0) { return 0; }
TCM(FlashCall)(JNIEnv *env, jobject thiz) { return 0; }
TCM(CancelCall)(JNIEnv *env, jobject thiz) { return 0; }
TCM(HoldCall)(JNIEnv *env, jobject thiz) { return 0; }
TCM(ResumeCall)(JNIEnv *env, jobject thiz) { return 0; }
TCM(SwitchCall)(JNIEnv *env, jobject thiz) { return 0; }
TCM(TransferCall)(JNIEnv *env, jobject thiz, jstring a0) { return 0; }
TCM(InitObbefenLog)(JNIEnv *env, jobject thiz, jstring a0) { return 0; }
TCM(OutputObbefenLog)(JNIEnv *env, jobject thiz, jint a0, jstring a1, jstring a2) { return 0; }
TCM(CloseLogFile)(JNIEnv *env, jobject thiz) { return 0; }
TCM(OpenLog)(JNIEnv *env, jobject thiz, jint a0) { return 0; }
TCM(PhonePairingIG)(JNIEnv *env, jobject thiz) { return 0; }
TCM(OpenDoor)(JNIEnv *env, jobject thiz, jstring a0, jstring a1, jstring a2) { return 0; }
TCM(LogoutIgSetup)(JNIEnv *env, jobject thiz, jint a0) { return 0; }
TCM(InquireLiveStatus)(JNIEnv *env, jobject thiz) { return 0; }
TCM(ResetFxoGwLine)(JNIEnv *env, jobject thiz, jint a0) { return 0; }
