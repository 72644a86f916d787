/*
 * Bridges Google's User Messaging Platform consent SDK to a Unity game through one lazily created
 * shared instance. Unity calls initialize first; its UI-thread task stores the SDK's
 * ConsentInformation and sets isInitialized, and until that happens checkInitialized rejects every
 * other call and sends OnUMPError. The update, form and reset methods post their SDK work to the
 * Activity's UI thread and return at once, so their results reach Unity only as UnitySendMessage
 * calls to the object named by UNITY_CALLBACK_OBJECT. The query methods run on the caller's thread
 * and return false or 0 when not initialized or when the SDK throws.
 */
package com.google.ump;

import android.app.Activity;
import android.util.Log;

import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.unity3d.player.UnityPlayer;

/**
 * Google UMP (User Messaging Platform) 管理器
 * 用于管理GDPR等隐私法规的用户同意流程
 * 
 * 调试功能：
 * - 设置本地测试设备ID：
 *   在调用 requestConsentInfoUpdateWithDebugSettings 方法时传入测试设备ID
 * 
 * - 强制测试地域为欧洲经济区(EEA)：
 *   在调用 requestConsentInfoUpdateWithDebugSettings 方法时传入地区参数
 *   使用示例：
 *   GoogleUMPManager.getInstance().requestConsentInfoUpdateWithDebugSettings("your-test-device-id", 1);
 */
public class GoogleUMPManager {
    private static final String TAG = "GoogleUMPManager";
    /**
     * Every callback goes to this exact GameObject name, so the Unity scene needs an object with
     * this name whose methods match the method-name strings used below.
     */
    private static final String UNITY_CALLBACK_OBJECT = "UMPCallbackReceiver"; // Unity中接收回调的对象名

    /**
     * Created on the first getInstance call and held in a static field; no shown code clears it.
     */
    private static GoogleUMPManager instance;
    /**
     * Captured once in initialize and reused as the UI-thread target and SDK context by every
     * later call; it is refreshed only by calling initialize again.
     */
    private Activity currentActivity;
    private ConsentInformation consentInformation;
    /**
     * Becomes true only inside initialize's UI-thread task, so a call made right after initialize
     * returns can still be rejected until Unity receives OnUMPInitializeSuccess.
     */
    private boolean isInitialized = false;

    private GoogleUMPManager() {
    }

    /**
     * 获取单例实例
     */
    public static GoogleUMPManager getInstance() {
        if (instance == null) {
            instance = new GoogleUMPManager();
        }
        return instance;
    }

    /**
     * 初始化UMP SDK
     * @param objectName 未使用，回调始终发送到 UMPCallbackReceiver
     */
    public void initialize(String objectName) {
        // 使用Unity的现成API获取当前Activity
        currentActivity = UnityPlayer.currentActivity;
        // The failure callback is sent from the caller's thread, and the fields stay as they were,
        // so any earlier initialization remains usable.
        if (currentActivity == null) {
            Log.e(TAG, "初始化失败：无法获取当前Activity");
            sendCallbackToUnity("OnUMPInitializeFailed", "无法获取当前Activity");
            return;
        }

        // The success callback is sent after isInitialized is set, so Unity can safely issue other
        // calls as soon as it receives OnUMPInitializeSuccess.
        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    consentInformation = UserMessagingPlatform.getConsentInformation(currentActivity);
                    isInitialized = true;
                    Log.i(TAG, "UMP 初始化成功");
                    sendCallbackToUnity("OnUMPInitializeSuccess", "");
                } catch (Exception e) {
                    Log.e(TAG, "UMP 初始化异常: " + e.getMessage());
                    sendCallbackToUnity("OnUMPInitializeFailed", e.getMessage());
                }
            }
        });
    }

    /**
     * 请求用户同意信息更新
     * 使用默认参数（用户未满同意年龄 = false）
     */
    public void requestConsentInfoUpdate() {
        // When this rejects the call, Unity receives OnUMPError instead of
        // OnConsentInfoUpdateFailed, so it should listen for both.
        if (!checkInitialized()) return;
        
        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                            .setTagForUnderAgeOfConsent(false)
                            .build();

                    // The outcome arrives later through one of the two listeners. Both listeners
                    // use the same Unity method names as the debug variant, so Unity cannot tell
                    // which request produced a result.
                    consentInformation.requestConsentInfoUpdate(
                            currentActivity,
                            params,
                            new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                                @Override
                                public void onConsentInfoUpdateSuccess() {
                                    Log.i(TAG, "用户同意信息更新成功");
                                    sendCallbackToUnity("OnConsentInfoUpdateSuccess", "");
                                }
                            },
                            new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                                @Override
                                public void onConsentInfoUpdateFailure(FormError formError) {
                                    // A null FormError still yields a readable failure message
                                    // instead of an empty one.
                                    String errorMsg = formError != null ? formError.getMessage() : "未知错误";
                                    Log.e(TAG, "用户同意信息更新失败: " + errorMsg);
                                    sendCallbackToUnity("OnConsentInfoUpdateFailed", errorMsg);
                                }
                            });
                } catch (Exception e) {
                    Log.e(TAG, "请求更新用户同意信息异常: " + e.getMessage());
                    sendCallbackToUnity("OnConsentInfoUpdateFailed", e.getMessage());
                }
            }
        });
    }

    /**
     * 请求用户同意信息更新（带调试参数）
     * @param debugDeviceId 本地测试设备ID（可选）
     * @param debugGeography 强制测试地域（0=未强制，1=强制欧洲经济区，2=强制非欧洲经济区）
     */
    public void requestConsentInfoUpdateWithDebugSettings(String debugDeviceId, int debugGeography) {
        if (!checkInitialized()) return;

        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    ConsentDebugSettings.Builder debugSettingsBuilder = 
                            new ConsentDebugSettings.Builder(currentActivity);

                    // 如果提供了测试设备ID，添加它
                    if (debugDeviceId != null && !debugDeviceId.isEmpty()) {
                        debugSettingsBuilder.addTestDeviceHashedId(debugDeviceId);
                    }

                    // 根据传入的值设置地域测试
                    switch (debugGeography) {
                        case 1:
                            debugSettingsBuilder.setDebugGeography(
                                    ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA);
                            break;
                        case 2:
                            debugSettingsBuilder.setDebugGeography(
                                    ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_NOT_EEA);
                            break;
                        default:
                            debugSettingsBuilder.setDebugGeography(
                                    ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_DISABLED);
                            break;
                    }

                    ConsentDebugSettings debugSettings = debugSettingsBuilder.build();

                    // The parameters are the same as the non-debug request except for the attached
                    // debug settings.
                    ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                            .setTagForUnderAgeOfConsent(false)
                            .setConsentDebugSettings(debugSettings)
                            .build();

                    consentInformation.requestConsentInfoUpdate(
                            currentActivity,
                            params,
                            new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                                @Override
                                public void onConsentInfoUpdateSuccess() {
                                    Log.i(TAG, "用户同意信息更新成功 (调试模式)");
                                    sendCallbackToUnity("OnConsentInfoUpdateSuccess", "");
                                }
                            },
                            new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                                @Override
                                public void onConsentInfoUpdateFailure(FormError formError) {
                                    String errorMsg = formError != null ? formError.getMessage() : "未知错误";
                                    Log.e(TAG, "用户同意信息更新失败 (调试模式): " + errorMsg);
                                    sendCallbackToUnity("OnConsentInfoUpdateFailed", errorMsg);
                                }
                            });
                } catch (Exception e) {
                    Log.e(TAG, "请求更新用户同意信息异常 (调试模式): " + e.getMessage());
                    sendCallbackToUnity("OnConsentInfoUpdateFailed", e.getMessage());
                }
            }
        });
    }

    /**
     * 加载并显示同意表单（如果需要）
     */
    public void loadAndShowConsentFormIfRequired() {
        if (!checkInitialized()) return;

        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The SDK decides whether a form is needed from the last consent update, so
                    // the update should finish successfully before this is called.
                    UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                            currentActivity,
                            new ConsentForm.OnConsentFormDismissedListener() {
                                @Override
                                public void onConsentFormDismissed(FormError formError) {
                                    // A null error means the flow ended normally and reports plain
                                    // OnConsentFormDismissed. A non-null error reports a separate
                                    // method that carries the message.
                                    if (formError != null) {
                                        Log.e(TAG, "同意表单关闭时出错: " + formError.getMessage());
                                        sendCallbackToUnity("OnConsentFormDismissedWithError", formError.getMessage());
                                    } else {
                                        Log.i(TAG, "同意表单已关闭");
                                        sendCallbackToUnity("OnConsentFormDismissed", "");
                                    }
                                }
                            });
                } catch (Exception e) {
                    Log.e(TAG, "加载并显示同意表单异常: " + e.getMessage());
                    // Exceptions thrown while starting the form reuse the dismissed-with-error
                    // method, so Unity handles them the same way as SDK form errors.
                    sendCallbackToUnity("OnConsentFormDismissedWithError", e.getMessage());
                }
            }
        });
    }

    /**
     * 检查用户是否需要隐私选项表单
     */
    public boolean isPrivacyOptionsRequired() {
        // Unlike the posted methods, this reads state on the caller's thread. A false result
        // covers not initialized, not required, unknown status and exceptions alike.
        if (!checkInitialized()) return false;
        
        try {
            // Only REQUIRED gives true. NOT_REQUIRED and UNKNOWN both give false, so the result is
            // reliable only after a successful consent update.
            return consentInformation.getPrivacyOptionsRequirementStatus() == 
                    ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
        } catch (Exception e) {
            Log.e(TAG, "检查隐私选项是否需要时异常: " + e.getMessage());
            return false;
        }
    }

    /**
     * 显示隐私选项表单
     */
    public void showPrivacyOptionsForm() {
        if (!checkInitialized()) return;

        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    UserMessagingPlatform.showPrivacyOptionsForm(
                            currentActivity,
                            new ConsentForm.OnConsentFormDismissedListener() {
                                @Override
                                public void onConsentFormDismissed(FormError formError) {
                                    // This follows the same error and no-error split as the
                                    // consent form, but with its own Unity method names.
                                    if (formError != null) {
                                        Log.e(TAG, "隐私选项表单关闭时出错: " + formError.getMessage());
                                        sendCallbackToUnity("OnPrivacyOptionsFormDismissedWithError", formError.getMessage());
                                    } else {
                                        Log.i(TAG, "隐私选项表单已关闭");
                                        sendCallbackToUnity("OnPrivacyOptionsFormDismissed", "");
                                    }
                                }
                            });
                } catch (Exception e) {
                    Log.e(TAG, "显示隐私选项表单异常: " + e.getMessage());
                    sendCallbackToUnity("OnPrivacyOptionsFormDismissedWithError", e.getMessage());
                }
            }
        });
    }

    /**
     * 检查是否可以请求广告
     */
    public boolean canRequestAds() {
        if (!checkInitialized()) return false;
        
        try {
            // This reflects whatever consent state the SDK currently holds. Before any update
            // completes, it can differ from the state after the next update.
            return consentInformation.canRequestAds();
        } catch (Exception e) {
            Log.e(TAG, "检查是否可以请求广告时异常: " + e.getMessage());
            return false;
        }
    }

    /**
     * 获取当前同意状态
     */
    public int getConsentStatus() {
        // This returns 0, the SDK's UNKNOWN status, both when not initialized and on an exception,
        // so Unity cannot tell those cases from a real unknown status.
        if (!checkInitialized()) return 0;
        
        try {
            // The SDK's int constant is passed through unmapped, so Unity must use the same
            // numeric meanings.
            return consentInformation.getConsentStatus();
        } catch (Exception e) {
            Log.e(TAG, "获取同意状态时异常: " + e.getMessage());
            return 0;
        }
    }

    /**
     * 重置同意信息
     */
    public void reset() {
        if (!checkInitialized()) return;
        
        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // This clears the consent state the SDK has stored; a new consent update is
                    // needed before the form or ad checks give meaningful answers again.
                    consentInformation.reset();
                    Log.i(TAG, "同意信息已重置");
                    sendCallbackToUnity("OnConsentInfoReset", "");
                } catch (Exception e) {
                    // A failed reset is only logged and no callback is sent, so Unity code waiting
                    // for OnConsentInfoReset receives nothing.
                    Log.e(TAG, "重置同意信息时异常: " + e.getMessage());
                }
            }
        });
    }

    /**
     * 检查是否已初始化
     */
    private boolean checkInitialized() {
        // Both conditions are checked, and every rejected call sends its own OnUMPError, so
        // repeated early calls produce repeated error messages.
        if (!isInitialized || consentInformation == null) {
            Log.e(TAG, "UMP 尚未初始化，请先调用 initialize()");
            sendCallbackToUnity("OnUMPError", "UMP 尚未初始化");
            return false;
        }
        return true;
    }

    /**
     * 发送消息到Unity
     * @param methodName Unity中接收消息的方法名
     * @param message 发送的消息内容
     */
    private void sendCallbackToUnity(final String methodName, final String message) {
        try {
            // A null message becomes an empty string before it is sent. Exceptions are logged and
            // swallowed so that a failed send never escapes into the SDK listeners or the
            // UI-thread tasks that call this.
            UnityPlayer.UnitySendMessage(UNITY_CALLBACK_OBJECT, methodName, message != null ? message : "");
        } catch (Exception e) {
            Log.e(TAG, "发送Unity回调失败: " + e.getMessage());
        }
    }
}
