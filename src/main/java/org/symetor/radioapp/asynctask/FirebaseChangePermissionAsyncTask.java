package org.symetor.radioapp.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;

import org.symetor.radioapp.service.FirebaseIDService;

/**
 * Async task, which enables or disables the Firebase registration in the background.
 */
public class FirebaseChangePermissionAsyncTask extends AsyncTask<Void, Void, Void> {
    private boolean permissionEnabled;
    private Context context;

    public FirebaseChangePermissionAsyncTask(Context context, boolean permissionEnabled) {
        this.permissionEnabled = permissionEnabled;
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }


    @Override
    protected Void doInBackground(Void... params) {
        // Enabling requests a token; disabling deletes the instance id and reports the change to the server
        if(permissionEnabled){
            FirebaseInstanceId.getInstance().getToken();
        }else {
            try {
                // deleteInstanceId blocks on network I/O, which is why this runs in
                // doInBackground. On IOException the server is not notified of the change.
                FirebaseInstanceId.getInstance().deleteInstanceId();
                FirebaseIDService.sendRegistrationToServer(context);
            } catch (IOException e) {
            }
        }
        return null;
    }
}
