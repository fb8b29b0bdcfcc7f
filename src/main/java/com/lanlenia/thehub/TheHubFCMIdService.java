/*
 * Reacts to a refreshed Firebase instance token by storing it through CommonUtils, then sending
 * the device info for the saved user name to the server via LoginRepository. A null token skips
 * both steps.
 */
package com.lanlenia.thehub;

import android.util.Log;

import com.lanlenia.thehub.login.LoginRepository;
import com.lanlenia.thehub.utils.CommonUtils;
import com.lanlenia.thehub.utils.Logger;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

/*The Hub Instance Id Service for FCM. */
public class TheHubFCMIdService extends FirebaseInstanceIdService {
    private static String TAG = TheHubFCMIdService.class.getSimpleName();
    private Logger logger;
    private CommonUtils comUtils;

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();
        logger = Logger.getInstance(this);
        // Must be set before sendRegistrationToServer, which reads the user name and token through
        // it.
        comUtils = new CommonUtils(this, logger);
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "FCMId :  " + refreshedToken);
        if (refreshedToken != null) {
            comUtils.setDeviceTokenData(refreshedToken);
            logger.ERR(TAG, "Token: " + refreshedToken);
            sendRegistrationToServer(refreshedToken);
        }
    }

    private void sendRegistrationToServer(String token) {
        // The device-info request carries the token stored above as FCMId.
        LoginRepository loginRepository = new LoginRepository(this);
        loginRepository.updateDeviceInfo(loginRepository.getjsonODeviceInfo(comUtils.getUserNameFromPreference()));
    }


}
