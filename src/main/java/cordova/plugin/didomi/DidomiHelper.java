/*
 * Reads the consent SDK's settings from the app's string resources by name and turns the current
 * user's consent state into JSON. GetLogLevel and GetInitializeParameters build on the resource
 * readers. GetConsentsEnabled combines two private collectors, each of which walks an SDK status
 * map and keeps only the enabled ids. When the SDK is not ready, each collector yields an empty
 * string instead of throwing.
 */
package cordova.plugin.didomi;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import io.didomi.sdk.Didomi;
import io.didomi.sdk.DidomiInitializeParameters;
import io.didomi.sdk.exceptions.DidomiNotReadyException;
import io.didomi.sdk.models.CurrentUserStatus;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

public class DidomiHelper {
    public static final String TAG = "DidomiHelper";

    /**
     * A resource value of "true" in any case, as Boolean.parseBoolean reads it, gives DEBUG.
     * Anything else, including an empty string, gives ERROR.
     */
    public static int GetLogLevel(Context context) {
        if (DidomiHelper.GetResourceDebugLogEnabled(context))
            return Log.DEBUG;
        else
            return Log.ERROR;
    }

    public static DidomiInitializeParameters GetInitializeParameters(Context context) {
        String _didomiApiKey = GetResourceApiKey(context);
        String _didomiNoticeId = GetResourceNoticeId(context);
        // Null comes back only for an empty API key paired with a non-empty notice id. Every other
        // combination, even both empty, builds parameters with the remaining arguments left null
        // or false.
        if(_didomiApiKey.isEmpty() && !_didomiNoticeId.isEmpty())
            return null;

        return new DidomiInitializeParameters(_didomiApiKey, null, null, null, false, null, _didomiNoticeId);
    }

    public static JSONObject GetConsentsEnabled() {
        try {
            // Both fields hold comma-joined id strings, e.g.
            // {"vendorsEnabled":"a,c","purposeEnabled":"p1"}. An SDK that is not ready gives ""
            // for each field, because the collectors catch that case themselves.
            JSONObject consentEnabled = new JSONObject();
            consentEnabled.put("vendorsEnabled", GetVendorConsentEnabled());
            consentEnabled.put("purposeEnabled", GetPurposesConsentEnabled());
            return consentEnabled;
        }
        catch (Exception e) {
            Log.e(TAG, "\tGetConsentsEnabled *** fallito ***: " + e.getMessage());
        }

        // Reached only after another caught failure, such as from JSONObject.put, so callers
        // always get a non-null object.
        return new JSONObject();
    }

    // Estrae lista di vendors consentiti
    private static String GetVendorConsentEnabled() {

        try {
            // get Vendors
            Map<String, CurrentUserStatus.VendorStatus> vendors = Didomi.getInstance().getCurrentUserStatus().getVendors();
            // Ids keep the map's iteration order. Vendors a→enabled, b→disabled, c→enabled give
            // "a,c", and no enabled vendor gives "".
            ArrayList<String> enabledVendorsId = new ArrayList<>();

            //Verifica il consenso
            for (Map.Entry<String, CurrentUserStatus.VendorStatus> entry : vendors.entrySet()) {
                String vendorId = entry.getKey();
                CurrentUserStatus.VendorStatus status = entry.getValue();

                if (status.getEnabled())
                    enabledVendorsId.add(vendorId);
            }

            return TextUtils.join(",", enabledVendorsId);
        } catch (DidomiNotReadyException e) {
            Log.e(TAG, "\tGetVendorConsentEnabled *** fallito ***: " + e.getMessage());
        }

        return "";
    }

    // Estrae lista di purposes consentiti
    private static String GetPurposesConsentEnabled() {

        try {
            // get Purposes
            Map<String, CurrentUserStatus.PurposeStatus> purposes = Didomi.getInstance().getCurrentUserStatus().getPurposes();
            // Same filtering as the vendor collector, applied to purpose statuses.
            ArrayList<String> enabledPurposesId = new ArrayList<>();

            //Verifica il consenso
            for (Map.Entry<String, CurrentUserStatus.PurposeStatus> entry : purposes.entrySet()) {
                String purposeId = entry.getKey();
                CurrentUserStatus.PurposeStatus status = entry.getValue();

                if (status.getEnabled())
                    enabledPurposesId.add(purposeId);
            }

            return TextUtils.join(",", enabledPurposesId);
        } catch (DidomiNotReadyException e) {
            Log.e(TAG, "\tGetPurposesConsentEnabled *** fallito ***: " + e.getMessage());
        }

        return "";
    }

    //region Resource

    // effettua il prelievo del valore "didomi_enableDebugLog"
    private static boolean GetResourceDebugLogEnabled(Context context) {
        // The id is resolved by name at run time, so the value is whatever string resource the app
        // package defines. An unknown name gives id 0, for which getString throws
        // Resources.NotFoundException.
        int id = context.getResources().getIdentifier(
                "didomi_enableDebugLog",
                "string",
                context.getPackageName()
        );

        String result = context.getString(id);

        return Boolean.parseBoolean(result);
    }

    // effettua il prelievo del valore "didomi_apiKey"
    private static String GetResourceApiKey(Context context) {
        int id = context.getResources().getIdentifier(
                "didomi_apiKey",
                "string",
                context.getPackageName()
        );

        return context.getString(id);
    }

    // effettua il prelievo del valore "didomi_noticeId"
    private static String GetResourceNoticeId(Context context) {
        int id = context.getResources().getIdentifier(
                "didomi_noticeId",
                "string",
                context.getPackageName()
        );

        return context.getString(id);
    }
    //endregion
}
