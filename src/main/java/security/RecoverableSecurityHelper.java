/*
 * Returns the RemoteAction carried by a RecoverableSecurityException, which is the action the user
 * can be shown to grant the access that was refused.
 */
package security;

import android.app.RecoverableSecurityException;
import android.app.RemoteAction;

public abstract class RecoverableSecurityHelper {

    public static RemoteAction getUserAction(RecoverableSecurityException recoverableException){
        return recoverableException.getUserAction();
    }

}
