package app.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import util.DateUtils;
import util.IntegerConverter;
import util.StringHelper;

import app.crashlog.CrashLogger;

/**
 * Gestion des préférences
 */
public class PreferenceStore {

    /***** CONSTANTES *****/
    private static final String DEVICE_ID = "preference_device_id";
    /**
     * These strings are the storage keys in the default shared preferences; renaming one leaves
     * values saved under the old name unread.
     */
    private static final String URL_WS = "preference_url_ws";
    private static final String USER_FIRST_NAME = "preference_user_first_name";
    private static final String USER_LAST_NAME = "preference_user_last_name";
    private static final String USER_JOB = "preference_user_job";
    private static final String USER_OU_NAME = "preference_user_ou_name";
    private static final String USER_OU_LOGO = "preference_user_ou_logo";
    private static final String USER_PHONE = "preference_user_phone";
    private static final String USER_EMAIL = "preference_user_email";
    private static final String USER_UPN = "preference_user_upn";
    private static final String LAST_SYNCHRO = "preference_last_synchro";
    private static final String TOKEN_FCM = "preference_token_fcm";
    private static final String TOKEN_AZURE = "preference_token_azure";
    private static final String NOTIFICATION_TO_SHOW = "preference_notification_to_show";
    private static final String REGISTRATION_ID = "preference_registration_id";
    private static final String USE_SDCARD = "preference_use_sdcard";
    private static final String CUSTOMER_NAME = "preference_customer_name";
    private static final String COOKIE = "preference_cookie";
    private static final String APPINFOS_API = "preference_appinfos_api";
    private static final String USER_FEATURE_INFOS = "preference_user_feature_infos";
    private static final String GLOBAL_NB_ATTACHMENT_FORM = "preference_global_nb_attachment_form";
    private static final String USER_PARAM_INFOS = "preference_user_param_infos";
    private static final String AUTHENTICATION_MODE = "preference_authentication_mode";
    private static final String RES_ID_AZURE = "preference_res_id_azure";
    private static final String CLIENT_ID_AZURE = "preference_client_id_azure";
    private static final String REDIRECT_URI_AZURE = "preference_redirect_uri_azure";
    private static final String AUTHORITY_AZURE = "preference_authority_azure";
    private static final String SYN_NUMBER = "preference_syn_number";

    private static final String DATE_ENABLED_VERBOSE = "preference_date_enabled_verbose";

    private static final String BLUETOOTH_DEVICE = "preference_bluetooth_device";

    private static final String BLUETOOTH_DEVICE_HID = "preference_bluetooth_device_hid";
    private static final String BLUETOOTH_DEVICE_VERIFICATION = "preference_bluetooth_device_verification";
    private static final String SCAN_WITH_DEVICE = "preference_scan_with_device";
    /**
     * These keys are public so other code can read or write the same entries directly; changing
     * one moves that entry.
     */
    public static final String LOGGER_LEVEL = "preference_logger_level";
    public static final String PRIVACY_POLICY_BY_USER = "preference_privacy_policy_by_user";
    public static final String INBOX_ID_FROM_NOTIFICATION = "preference_inbox_id_from_notification";
    // ------------------------
    // Préférences de tri des listes de la messagerie
    public static final String SORT_INBOX_FORM_TO_COMPLETE = "preference_sort_inbox_form_to_complete";
    public static final String SORT_INBOX_TODO_LIST = "preference_sort_inbox_todo_list";

    /**
     * The sort getters read through these mutable fields, not the constants, so reassigning a key
     * or default changes which entry and fallback they use.
     */
    public static String sortInboxFormToCompleteKey = SORT_INBOX_FORM_TO_COMPLETE;
    public static boolean sortInboxFormToCompleteDefault = false;
    public static String sortInboxTodoListKey = SORT_INBOX_TODO_LIST;
    public static boolean sortInboxTodoListDefault = false;
    // ------------------------
    public static String bluetoothDeviceKey = BLUETOOTH_DEVICE;
    /**
     * The Bluetooth and scan accessors use these mutable keys, so a reassignment applies to both
     * their getters and setters.
     */
    public static String bluetoothDeviceHidKey = BLUETOOTH_DEVICE_HID;
    public static String bluetoothDeviceVerificationKey = BLUETOOTH_DEVICE_VERIFICATION;
    public static String scanWithDeviceKey = SCAN_WITH_DEVICE;


    /***** ACCESSEURS *****/
    /**
     * Obtention du nombre de fiches configuré globalement
     *
     * @param context Contexte
     * @return nombre de fiches
     */
    public static int getGlobalNbAttachmentForm(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns 0 when never set. The entry must be stored as an int, as updatePreferences does,
        // because getInt throws ClassCastException on another stored type.
        return prefs.getInt(GLOBAL_NB_ATTACHMENT_FORM, 0);
    }

    /**
     * Définition de l'url du webservice sans récupérer les préférences
     *
     * @param sharedPreferences Préférences
     * @param value             Valeur
     */
    public static void putUrlWs(final SharedPreferences sharedPreferences, final String value) {
        // Takes the preferences object directly so it can be called without a Context; setUrlWs
        // delegates here. apply() updates memory at once and writes to disk asynchronously.
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(URL_WS, value);
        editor.apply();
    }

    /**
     * Obtention de la notification à afficher
     *
     * @param context Contexte
     * @return Notification
     */
    public static String getNotificationToShow(Context context) {
        // Returns null, not an empty string, when nothing is pending; setNotificationToShow
        // removes the entry for empty values.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(NOTIFICATION_TO_SHOW, null);
    }

    /**
     * Obtention du logo de l'OU de l'utilisateur
     *
     * @param context Contexte
     * @return OU logo
     */
    public static String getUserOuLogo(Context context) {
        if (context == null) {
            return null;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        return prefs.getString(USER_OU_LOGO, null);
    }

    /**
     * Obtention des paramètres utilisateur
     *
     * @param context Contexte
     * @return paramètres stocké
     */
    public static String getUserParamInfos(final Context context) {
        if (context == null){
            // A null context returns the same empty string as an unset entry, so callers cannot
            // tell the two apart.
            return "";
        }
        return readUserParamInfos(PreferenceManager.getDefaultSharedPreferences(context));
    }

    /**
     * Obtention des paramètres utilisateur à partir des préférences stockées
     *
     * @param sharedPreferences préférences
     * @return paramètres stockés
     */
    public static String readUserParamInfos(final SharedPreferences sharedPreferences) {
        return sharedPreferences.getString(USER_PARAM_INFOS, "");
    }

    /**
     * Obtention de l'identifiant de l'enregistrement
     *
     * @param context Contexte
     * @return Id de l'enregistrement
     */
    public static String getRegistrationId(Context context) {
        // Null when unset; clearTokens removes this entry together with the FCM token.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(REGISTRATION_ID, null);

    }

    /**
     * Obtention du tri des listes formulaire à compléter
     *
     * @param context Contexte
     * @return tri
     */
    public static boolean isSortInboxFormToComplete(final Context context) {
        // Reads through the mutable key and default fields, so the result follows any reassignment
        // of them.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(sortInboxFormToCompleteKey, sortInboxFormToCompleteDefault);

    }

    /**
     * Obtention du tri des listes todolist
     *
     * @param context Contexte
     * @return tri
     */
    public static boolean isSortInboxTodoList(final Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(sortInboxTodoListKey, sortInboxTodoListDefault);

    }

    /**
     * Obtention du nombre de synchronisations
     *
     * @param context Contexte
     * @return Nombre de synchronisations
     */
    @SuppressWarnings("unused")
    public static int getSynNumber(Context context) {
        if (context == null) {
            // A null context reads as zero synchronisations, the same as an unset entry.
            return 0;
        }
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt(SYN_NUMBER, 0);
    }

    /**
     * Obtention du token Azure
     *
     * @param context Contexte
     * @return token azure
     */
    public static String getTokenAzure(Context context) {
        if (context == null) {
            // Unlike getTokenFcm the fallback is an empty string, both for a null context and an
            // unset entry; clearSession also stores an empty string here.
            return "";
        }
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(TOKEN_AZURE, "");
    }

    /**
     * Obtention du token FCM
     *
     * @param context Contexte
     * @return token fcm
     */
    public static String getTokenFcm(Context context) {
        // Null when unset or after clearTokens, unlike the empty-string fallback of getTokenAzure.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(TOKEN_FCM, null);
    }

    /**
     * Il faut utiliser le device pour scanner
     *
     * @param context Contexte
     * @return Il faut utiliser le device
     */
    public static boolean isScanWithDevice(Context context) {
        if (context == null) {
            return false;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        return prefs.getBoolean(scanWithDeviceKey, false);

    }

    /**
     * Il faut utiliser le sdcard
     *
     * @param context Contexte
     * @return Il faut utiliser le sdcard
     */
    public static boolean isUseSdcard(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(USE_SDCARD, false);
    }

    /**
     * Obtention de l'email de l'utilisateur
     *
     * @param context Contexte
     * @return email de l'utilisateur
     */
    public static String getUserEmail(final Context context) {
        if (context == null){
            // A null context gives null, but an unset entry gives an empty string from
            // readUserEmail, so callers may see either.
            return null;
        }
        return readUserEmail(PreferenceManager.getDefaultSharedPreferences(context));
    }

    /**
     * Obtention de l'email de l'utilisateur depuis les préférences stockées
     *
     * @param sharedPreferences préférences
     * @return email de l'utilisateur
     */
    public static String readUserEmail(final SharedPreferences sharedPreferences) {
        return sharedPreferences.getString(USER_EMAIL, "");
    }

    /**
     * Obtention de l'upn de l'utilisateur
     *
     * @param context Contexte
     * @return upn de l'utilisateur
     */
    public static String getUserUpn(final Context context) {
        if (context == null) {
            // As for the email: null for a null context, empty string for an unset entry.
            return null;
        }
        return readUserUpn(PreferenceManager.getDefaultSharedPreferences(context));
    }

    /**
     * Obtention de l'upn de l'utilisateur depuis les préférences stockées
     *
     * @param sharedPreferences préférences
     * @return upn de l'utilisateur
     */
    public static String readUserUpn(SharedPreferences sharedPreferences) {
        return sharedPreferences.getString(USER_UPN, "");
    }

    /**
     * Obtention de la listes des privacy policy validées par l'utilisateur
     *
     * @param context Contexte
     * @return listes des privacy policy validées par l'utilisateur
     */
    public static Set<String> getPrivacyPoliciesByUser(Context context) {
        // A missing entry yields a new empty set rather than null.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getStringSet(PRIVACY_POLICY_BY_USER, new HashSet<>());

    }

    /**
     * Obtention de l'url de ws
     *
     * @param context Contexte
     * @return url du ws
     */
    public static String getUrlWs(Context context) {
        if (context == null) {
            // A null context returns empty, the same value as an unset or filtered URL.
            return "";
        }
        return readUrlWs(PreferenceManager.getDefaultSharedPreferences(context));
    }

    /**
     * Obtention de l'url du ws depuis les préférences stockées
     *
     * @param sharedPreferences préférences
     * @return url du ws
     */
    public static String readUrlWs(SharedPreferences sharedPreferences) {
        // The filter below runs on every read, not when the URL is saved, so the stored value
        // itself is never changed by it.
        String url = sharedPreferences.getString(URL_WS, "");
        // Une url enregistrée en azurewebsites.net est ignorée
        if (url != null && url.toLowerCase().endsWith(".azurewebsites.net")) {
            return "";
        }

        return url;
    }

    /**
     * Utilisation d'un device pour le scan avec identité
     *
     * @param context Contexte
     * @return utilisation du device lié
     */
    public static boolean isBluetoothDeviceVerification(Context context) {
        if (context == null) {
            return false;
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        return prefs.getBoolean(bluetoothDeviceVerificationKey, false);
    }

    /**
     * Obtention des inbox ids recus des notifications
     *
     * @param context Contexte
     * @return Inbox recus des notifications
     */
    public static List<String> getInboxIdsFromNotification(Context context) {
        // Ids are stored as one string joined by ";". A missing or empty entry yields an empty
        // list; "a;b" yields [a, b].
        List<String> inboxIds = new ArrayList<>();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String notificationIds = prefs.getString(INBOX_ID_FROM_NOTIFICATION, null);

        if (!TextUtils.isEmpty(notificationIds)) {
            if (notificationIds.contains(";")) {
                // String.split drops trailing empty strings, so "a;" gives [a], while "a;;b" keeps
                // an empty id between the two.
                Collections.addAll(inboxIds, notificationIds.split(";"));
            } else {
                inboxIds.add(notificationIds);
            }
        }

        return inboxIds;
    }

    /**
     * Utilisation d'un device pour le scan hid
     *
     * @param context Contexte
     * @return utilisation du device lié
     */
    public static boolean isBluetoothDeviceHid(Context context) {

        if (context == null) {
            return false;
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        return prefs.getBoolean(bluetoothDeviceHidKey, false);
    }

    /**
     * Suppression de la liste des inbox ids ayant générés une notification
     *
     * @param context contexte
     */
    public static void clearInboxIdsFromNotification(Context context) {
        // Removes the whole list at once; removeInboxIdFromNotification edits it one id at a time.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.remove(INBOX_ID_FROM_NOTIFICATION);
        editor.apply();
    }

    /**
     * Suppression d'un inbox id recu dans une notification
     *
     * @param context contexte
     * @param inboxId inboxId à retirer de la liste
     */
    public static void removeInboxIdFromNotification(Context context, String inboxId) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String inboxIds = prefs.getString(INBOX_ID_FROM_NOTIFICATION, null);

        // contains is a substring test on the joined string; the exact match is settled in the
        // branches below, and an edit with no change is still applied.
        if (!TextUtils.isEmpty(inboxIds) && inboxIds.contains(inboxId)) {
            List<String> allInboxIds = new ArrayList<>();
            SharedPreferences.Editor editor = prefs.edit();

            if (inboxIds.contains(";")) {
                Collections.addAll(allInboxIds, inboxIds.split(";"));
                // List.remove(Object) drops only the first equal element, so a repeated id leaves
                // later copies in place.
                allInboxIds.remove(inboxId);
                // If the list becomes empty, for example "a;" after removing a, an empty string is
                // stored, which getInboxIdsFromNotification reads as no ids.
                editor.putString(INBOX_ID_FROM_NOTIFICATION, TextUtils.join(";", allInboxIds));
            } else if (inboxIds.compareTo(inboxId) == 0) {
                editor.remove(INBOX_ID_FROM_NOTIFICATION);
            }

            editor.apply();
        }
    }

    /**
     * Définition de la dernière synchronisation
     *
     * @param context    Contexte
     * @param value Value
     */
    @SuppressWarnings("SameParameterValue")
    public static void setLastSynchro(Context context, String value) {
        if (context == null) {
            return;
        }
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // Goes through putPreferenceValue, so the value must be a String here; a null value throws
        // UnsupportedOperationException instead of clearing the entry.
        putPreferenceValue(editor, LAST_SYNCHRO, value);
        editor.apply();
    }

    /**
     * Ajout d'un inbox id reçu d'une notification
     *
     * @param context contexte
     * @param inboxId inboxId à ajouter à la liste
     */
    public static void addInboxIdFromNotification(Context context, String inboxId) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        String inboxIds = prefs.getString(INBOX_ID_FROM_NOTIFICATION, null);

        if (!TextUtils.isEmpty(inboxIds)) {
            // Appends only when the id is not already one of the stored ids, which keeps
            // repeats out.
            if (!getInboxIdsFromNotification(context).contains(inboxId)) {
                inboxIds = inboxIds + ";" + inboxId;
            }
        } else {
            // With no stored list the id becomes the whole entry, with no separator.
            inboxIds = inboxId;
        }

        SharedPreferences.Editor editor = prefs.edit();

        editor.putString(INBOX_ID_FROM_NOTIFICATION, inboxIds);
        editor.apply();
    }

    /**
     * Ajout d'une valeur typée dans l'éditeur
     *
     * @param editor Editeur des préférences
     * @param key    Clé de la préférence
     * @param value  La valeur de la préférence à ajouter
     */
    public static void putPreferenceValue(final SharedPreferences.Editor editor, final String key, final Object value) {
        // Only Integer, String and Boolean are supported; any other type, including null, fails
        // every instanceof test and throws UnsupportedOperationException.
        if (value instanceof Integer) {
            editor.putInt(key, value == null ? 0 : (int) value);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            throw new UnsupportedOperationException("Type non supporté");
        }
    }


    /**
     * Définition des préférences
     *
     * @param context     Contexte
     * @param preferences préférences {CLE, VALEUR}
     */
    @SuppressWarnings("SameParameterValue")
    public static void updatePreferences(Context context, Map<String, String> preferences) {
        // A null map is ignored. Only the three keys handled in the switch are kept; every other
        // key is dropped without notice.
        if (preferences != null) {
            HashMap<String, Object> map = new HashMap<>();
            Set<String> keys = preferences.keySet();
            for (final String key : keys) {
                String value = preferences.get(key);
                switch (key) {
                    case GLOBAL_NB_ATTACHMENT_FORM:
                        // Stored as an Integer so getGlobalNbAttachmentForm can read it with
                        // getInt; 0 is passed as the fallback for the conversion.
                        map.put(GLOBAL_NB_ATTACHMENT_FORM, IntegerConverter.parseIntegerOrDefault(value, 0).intValue());
                        break;

                    case USER_PARAM_INFOS:
                        // A null value for this key reaches putPreferenceValue and throws, which
                        // aborts the whole batch.
                        map.put(USER_PARAM_INFOS, value);
                        break;

                    case LOGGER_LEVEL:
                        map.put(LOGGER_LEVEL, value);
                        // Integer.valueOf throws NumberFormatException on a null or non-numeric
                        // level, before anything from this call is saved. The logger level changes
                        // before the preference is written.
                        CrashLogger.getInstance().setLevel(Integer.valueOf(value));
                        break;

                    default:
                        break;
                }
            }
            // All recognised keys go through one editor and one apply, so they are saved together;
            // an empty map applies an empty edit.
            applyPreferences(PreferenceManager.getDefaultSharedPreferences(context), map);
        }
    }

    /**
     * Applique les préférences aux paramètres
     *
     * @param applyTo     : les sharedPreferences sur lesquels on applique les préférences
     * @param preferences : les préférences
     */
    public static void applyPreferences(final SharedPreferences applyTo, final HashMap<String, Object> preferences) {
        // A single editor collects every value; if putPreferenceValue throws midway, apply is
        // never reached and none of the values are saved.
        Set<String> keys = preferences.keySet();
        SharedPreferences.Editor editor = applyTo.edit();
        for (final String key : keys) {
            putPreferenceValue(editor, key, preferences.get(key));
        }
        editor.apply();
    }

    /**
     * Réinitialisation des préférences
     *
     * @param context Contexte
     */
    @SuppressWarnings("unused")
    public static void clearPreferences(Context context) {
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // Clears every entry in the default preferences, including tokens, cookies, the service
        // URL and the user profile.
        editor.clear();
        editor.apply();
    }

    /**
     * Sauvegarde de la validation de la privacy policy par l'utilisateur
     *
     * @param context       Contexte
     * @param idPrivacyText : l'id de la privacy policy
     */
    public static void addPrivacyPolicyByUser(Context context, String idPrivacyText) {

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        Set<String> ids = new HashSet<>(getPrivacyPoliciesByUser(context));
        // Writes only when the id is new, so repeating a validation leaves the stored set
        // untouched.
        if (!ids.contains(idPrivacyText)) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            ids.add(idPrivacyText);

            editor.putStringSet(PRIVACY_POLICY_BY_USER, ids);

            editor.apply();
        }
    }

    /**
     * Réinitialisation des cookies et du token Azure
     *
     * @param context Contexte
     */
    public static void clearSession(Context context) {
        // Cookies become an empty set and the token an empty string rather than being removed;
        // each setter applies its own edit.
        setCookies(context, new HashSet<>());
        setTokenAzure(context, "");
    }

    /**
     * Définition de l'information Web Service
     *
     * @param me    Contexte
     * @param value Valeur
     */
    public static void setAppInfosApi(Context me, String value) {
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(me).edit();
        editor.putString(APPINFOS_API, value);
        editor.apply();
    }

    /**
     * Réinitialisation de l'ou
     *
     * @param context Contexte
     */
    public static void clearUserOu(final Context context) {
        // Empty strings rather than null, because updateUserOu skips a null argument and would
        // keep the old values.
        updateUserOu(context, "", "");
    }

    /*
     * Définition du mode d'authentification
     * @param context contexte
     * @param authenticationMode : le mode d'authentication de l'utilisateur
     */
    public static void setAuthenticationMode(Context context, int authenticationMode) {
        if (context == null) {
            return;
        }
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // The mode is stored as a string and parsed back by readAuthenticationMode, so every
        // writer must keep it a decimal string, as saveUserProfile does.
        editor.putString(AUTHENTICATION_MODE, String.valueOf(authenticationMode));
        editor.apply();
    }

    /**
     * Réinitialisation de la date d'activation du verbose
     *
     * @param context Contexte
     */
    public static void clearDateEnabledVerbose(Context context) {
        if (context == null) {
            return;
        }

        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // Once removed, getDateEnabledVerbose returns null.
        editor.remove(DATE_ENABLED_VERBOSE);
        editor.apply();
    }

    /**
     * Définition des information Azure
     *
     * @param context     Contexte
     * @param resId       identifiant de l'application
     * @param clientId    identifiant du client
     * @param redirectUri redirect uri
     * @param authority   authority
     */
    public static void setAzureConfig(Context context, String resId, String clientId, String redirectUri, String authority) {
        // All four settings are written in a single apply, so they change together.
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(RES_ID_AZURE, resId);
        editor.putString(CLIENT_ID_AZURE, clientId);
        editor.putString(REDIRECT_URI_AZURE, redirectUri);
        editor.putString(AUTHORITY_AZURE, authority);
        editor.apply();
    }

    /**
     * Réinitialisation des tokens
     *
     * @param context Contexte
     */
    public static void clearTokens(Context context) {
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // Only the FCM token and registration id are removed; the Azure token and cookies are
        // reset by clearSession.
        editor.remove(TOKEN_FCM);
        editor.remove(REGISTRATION_ID);
        editor.apply();
    }

    /**
     * Définition des cookies
     *
     * @param context       Contexte
     * @param valuesCookies Cookies
     */
    public static void setCookies(Context context, HashSet<String> valuesCookies) {
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // Replaces the whole cookie set; clearSession passes an empty set to reset it.
        editor.putStringSet(COOKIE, valuesCookies);
        editor.apply();
    }

    /**
     * Obtention de l'information Web Service
     *
     * @param context Contexte
     * @return Information Web Service
     */
    public static String getAppInfosApi(final Context context) {
        if (context == null) {
            return "";
        }
        return readAppInfosApi(PreferenceManager.getDefaultSharedPreferences(context));
    }

    /**
     * Définition du nom du client
     *
     * @param me    Contexte
     * @param value Valeur
     */
    @SuppressWarnings("unused")
    public static void setCustomerName(Context me, String value) {
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(me).edit();
        editor.putString(CUSTOMER_NAME, value);
        editor.apply();
    }

    /**
     * Obtention de l'information Web Service depuis les préférences stockées
     *
     * @param sharedPreferences préférences
     * @return information Web Service
     */
    public static String readAppInfosApi(final SharedPreferences sharedPreferences) {
        return sharedPreferences.getString(APPINFOS_API, "");
    }

    /**
     * Définition de l'identifiant du lecteur Bluetooth
     *
     * @param me    Contexte
     * @param value Valeur
     */
    public static void setBluetoothDevice(Context me, String value) {
        if (me == null) {
            return;
        }
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(me).edit();
        editor.putString(bluetoothDeviceKey, value);
        editor.apply();
    }

    /**
     * Obtention du mode d'authentification de l'utilisateur
     *
     * @param context Contexte
     * @return Mode d'authentification
     */
    public static int getAuthenticationMode(final Context context) {
        if (context == null) {
            // A null context gives mode 0, the same as the default used when no mode was stored.
            return 0;
        }
        return readAuthenticationMode(PreferenceManager.getDefaultSharedPreferences(context));
    }

    /**
     * Définition de l'identifiant du device lié au lecteur
     *
     * @param me    Contexte
     * @param value Valeur
     */
    @SuppressWarnings("unused")
    public static void setDeviceId(Context me, String value) {
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(me).edit();
        editor.putString(DEVICE_ID, value);
        editor.apply();
    }

    /**
     * Obtention du mode d'authentification de l'utilisateur depuis les préférences stockées
     *
     * @param sharedPreferences préférences
     * @return Mode d'authentification
     */
    public static int readAuthenticationMode(final SharedPreferences sharedPreferences) {
        // A missing entry defaults to "0", giving 0. A stored value that is not a decimal integer
        // makes Integer.valueOf throw NumberFormatException.
        return Integer.valueOf(sharedPreferences.getString(AUTHENTICATION_MODE, String.valueOf(0)));
    }

    /**
     * Définition de l'utilisation d'un device pour le scan hid
     *
     * @param me    Contexte
     * @param value Valeur
     */
    public static void setBluetoothDeviceHid(Context me, boolean value) {
        if (me == null) {
            return;
        }
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(me).edit();
        editor.putBoolean(bluetoothDeviceHidKey, value);
        editor.apply();
    }

    /**
     * Obtention de l'autorité Azure
     *
     * @param context Contexte
     * @return Autorité Azure
     */
    public static String getAuthorityAzure(Context context) {
        if (context == null) {
            return "";
        }
        return readAuthorityAzure(PreferenceManager.getDefaultSharedPreferences(context));
    }

    /**
     * Définition des caractéristiques utilisateur
     *
     * @param me    Contexte
     * @param value Valeur
     */
    public static void setUserFeatureInfos(Context me, String value) {
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(me).edit();
        editor.putString(USER_FEATURE_INFOS, value);
        editor.apply();
    }

    /**
     * obtention de l'autorité Azure depuis les préférences stockées
     *
     * @param sharedPreferences préférences
     * @return autorité Azure
     */
    public static String readAuthorityAzure(final SharedPreferences sharedPreferences) {
        return sharedPreferences.getString(AUTHORITY_AZURE, "");
    }

    /**
     * Définition de l'utilisation d'un device pour le scan avec identité
     *
     * @param me    Contexte
     * @param value Valeur
     */
    public static void setBluetoothDeviceVerification(Context me, boolean value) {
        if (me == null) {
            return;
        }

        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(me).edit();
        editor.putBoolean(bluetoothDeviceVerificationKey, value);
        editor.apply();
    }

    /**
     * Obtention de l'identifiant Client Azure
     *
     * @param context Contexte
     * @return ID Client Azure
     */
    public static String getClientIdAzure(Context context) {
        if (context == null) {
            return "";
        }
        return readClientIdAzure(PreferenceManager.getDefaultSharedPreferences(context));
    }

    /**
     * Définition des informations utilisateurs
     *
     * @param context            Contexte
     * @param upn                UPN
     * @param authenticationMode Mode d'authentification
     * @param firstName          : le prenom de l'utilisateur
     * @param lastName           : le nom de l'utilisateur
     * @param job                : le metier de l'utilisateur
     * @param ouName             : l'ouName de l'utilisateur
     * @param phone              : le numero de telephone
     * @param email              : l'email de l'utilisateur
     */
    public static void saveUserProfile(final Context context,
                                       final String upn,
                                       final int authenticationMode,
                                       final String firstName,
                                       final String lastName,
                                       final String job,
                                       final String ouName,
                                       final String phone,
                                       final String email) {
        // Writes the full profile, including UPN and authentication mode, in one apply;
        // setUserIdentity updates only the personal fields. The OU logo is not touched here.
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(USER_UPN, upn);
        // Stored as a string, matching setAuthenticationMode and readAuthenticationMode.
        editor.putString(AUTHENTICATION_MODE, String.valueOf(authenticationMode));
        editor.putString(USER_FIRST_NAME, firstName);
        editor.putString(USER_LAST_NAME, lastName);
        editor.putString(USER_JOB, job);
        // Writes the OU name directly, without the change detection done by updateUserOu.
        editor.putString(USER_OU_NAME, ouName);
        editor.putString(USER_PHONE, phone);
        editor.putString(USER_EMAIL, email);
        editor.apply();
    }

    /**
     * Obtention de l'identifiant Client Azure depuis les préférences stockées
     *
     * @param sharedPreferences préférences
     * @return ID Client Azure
     */
    public static String readClientIdAzure(final SharedPreferences sharedPreferences) {
        return sharedPreferences.getString(CLIENT_ID_AZURE, "");
    }

    /**
     * Définition de la notification à afficher
     *
     * @param me    Contexte
     * @param value Valeur
     */
    public static void setNotificationToShow(Context me, String value) {
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(me).edit();
        // A null or empty value removes the entry, so getNotificationToShow then returns null
        // rather than an empty string.
        if (!TextUtils.isEmpty(value)) {
            editor.putString(NOTIFICATION_TO_SHOW, value);
        } else {
            editor.remove(NOTIFICATION_TO_SHOW);
        }
        editor.apply();
    }

    /**
     * Obtention du redirect URI Azure
     *
     * @param context Contexte
     * @return Redirect URI Azure
     */
    public static String getRedirectUriAzure(Context context) {
        if (context == null) {
            return "";
        }
        return readRedirectUriAzure(PreferenceManager.getDefaultSharedPreferences(context));
    }

    /**
     * Définition des informations de la OU
     *
     * @param context Contexte
     * @param ouName  OU Name
     * @param ouLogo  OU Logo
     * @return True si l'oU name ou OU Logo a changé
     */
    public static boolean updateUserOu(final Context context, final String ouName, final String ouLogo) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Current values are read before the edit so the result compares old values against the
        // new arguments.
        final String currentOuName = preferences.getString(USER_OU_NAME, "");
        final String currentOuLogo = preferences.getString(USER_OU_LOGO, "");
        final SharedPreferences.Editor editor = preferences.edit();
        // A null argument leaves that stored value unchanged, while an empty string overwrites it;
        // clearUserOu relies on this.
        if (ouName != null) {
            editor.putString(USER_OU_NAME, ouName);
        }
        if (ouLogo != null) {
            editor.putString(USER_OU_LOGO, ouLogo);
        }
        editor.apply();

        // The flag comes from the values read above, so it does not depend on the asynchronous
        // apply having finished.
        return (ouName != null && !StringHelper.equalsIgnoreEmpty(ouName, currentOuName))
                || (ouLogo != null && !StringHelper.equalsIgnoreEmpty(currentOuLogo, ouLogo));
    }

    /**
     * Obtention du redirect URI Azure depuis les préférences stockées
     *
     * @param sharedPreferences préférences
     * @return Redirect URI Azure
     */
    public static String readRedirectUriAzure(final SharedPreferences sharedPreferences) {
        return sharedPreferences.getString(REDIRECT_URI_AZURE, "");
    }

    /**
     * Définition des paramètres utilisateur
     *
     * @param me    Contexte
     * @param value Valeur
     */
    public static void setUserParamInfos(Context me, String value) {
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(me).edit();
        editor.putString(USER_PARAM_INFOS, value);
        editor.apply();
    }

    /**
     * Obtention de l'identifiant de l'application Azure
     *
     * @param context Contexte
     * @return Identifiant de l'application Azure
     */
    public static String getResIdAzure(Context context) {
        if (context == null) {
            return "";
        }
        return readResIdAzure(PreferenceManager.getDefaultSharedPreferences(context));
    }

    /**
     * Définition de l'identifiant de l'inscription
     *
     * @param me    Contexte
     * @param value Valeur
     */
    public static void setRegistrationId(Context me, String value) {
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(me).edit();
        editor.putString(REGISTRATION_ID, value);
        editor.apply();
    }

    /**
     * Obtention de l'identifiant de l'application Azure depuis les préférences stockées
     *
     * @param sharedPreferences préférences
     * @return Id de l'application Azure
     */
    public static String readResIdAzure(final SharedPreferences sharedPreferences) {
        return sharedPreferences.getString(RES_ID_AZURE, "");
    }

    /**
     * Définition du nombre de synchronisations
     *
     * @param me        Contexte
     * @param synNumber Nombre de synchronisations
     */
    public static void setSynNumber(Context me, int synNumber) {
        if (me == null) {
            return;
        }
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(me).edit();
        // Stored with putInt and read by getSynNumber with getInt; another type under this key
        // would make that read throw ClassCastException.
        editor.putInt(SYN_NUMBER, synNumber);
        editor.apply();
    }

    /**
     * Obtention de la liste des cookies
     *
     * @param context Contexte
     * @return HashSet de cookies
     */
    public static HashSet<String> getCookies(final Context context) {
        HashSet<String> valuesCookie = null;
        if (context != null) {
            // A null default lets a missing entry fall through to the empty set below. The stored
            // set is copied, since callers change the returned set and store it again.
            Set<String> stored = PreferenceManager.getDefaultSharedPreferences(context).getStringSet(COOKIE, null);
            valuesCookie = stored == null ? null : new HashSet<>(stored);
        }
        // Never returns null: a null context or a missing entry gives a new empty set.
        return valuesCookie == null ? new HashSet<String>() : valuesCookie;
    }

    /**
     * Définition du token Azure
     *
     * @param me    Contexte
     * @param value Valeur
     */
    public static void setTokenAzure(Context me, String value) {
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(me).edit();
        editor.putString(TOKEN_AZURE, value);
        editor.apply();
    }

    /**
     * Obtention du nom du client
     *
     * @param context Contexte
     * @return Nom du client
     */
    public static String getCustomerName(final Context context) {
        if (context == null) {
            // A null context gives null, whereas an unset name gives an empty string.
            return null;
        }
        return PreferenceManager.getDefaultSharedPreferences(context).getString(CUSTOMER_NAME, "");
    }

    /**
     * Définition du token FCM
     *
     * @param me    Contexte
     * @param value Valeur
     */
    public static void setTokenFcm(Context me, String value) {
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(me).edit();
        editor.putString(TOKEN_FCM, value);
        editor.apply();
    }

    /**
     * Obtention de l'identifiant du lecteur Bluetooth
     *
     * @param context Contexte
     * @return Identifiant du lecteur Bluetooth
     */
    public static String getBluetoothDevice(Context context) {
        if (context == null) {
            // Null for a null context, empty string when no reader is stored.
            return null;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        return prefs.getString(bluetoothDeviceKey, "");
    }

    /**
     * Définition de l'utilisation du device pour scanner
     *
     * @param me    Contexte
     * @param value Valeur
     */
    public static void setScanWithDevice(Context me, boolean value) {
        if (me == null) {
            return;
        }
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(me).edit();
        editor.putBoolean(scanWithDeviceKey, value);
        editor.apply();
    }

    /**
     * Obtention de l'identifiant du device lié au lecteur
     *
     * @param context Contexte
     * @return Identifiant du device
     */
    public static String getDeviceId(Context context) {
        if (context == null) {
            // Null for a null context, empty string when no device id is stored.
            return null;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        return prefs.getString(DEVICE_ID, "");
    }

    /**
     * Définition de l'utilisation du sd card
     *
     * @param me    Contexte
     * @param value Valeur
     */
    public static void setUseSdcard(Context me, boolean value) {
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(me).edit();
        editor.putBoolean(USE_SDCARD, value);
        editor.apply();
    }

    /**
     * Obtention de la date d'activation des logs verbose
     *
     * @param context Contexte
     * @return Date d'activation des logs verbose
     */
    public static Date getDateEnabledVerbose(final Context context) {
        if (context == null) {
            return null;
        }
        final String dateValue = PreferenceManager.getDefaultSharedPreferences(context).getString(DATE_ENABLED_VERBOSE, null);
        // A missing or empty entry gives null without calling the parser; otherwise the text goes
        // to DateUtils.parseIsoOrLocalDate.
        return !TextUtils.isEmpty(dateValue) ? DateUtils.parseIsoOrLocalDate(dateValue) : null;
    }

    /**
     * Définition des informations de l'utilisateur
     *
     * @param context   Contexte
     * @param firstName Prénom
     * @param lastName  Nom
     * @param job       Fonction
     * @param phone     Téléphone
     * @param email     Email
     */
    public static void setUserIdentity(final Context context,
                                       final String firstName,
                                       final String lastName,
                                       final String job,
                                       final String phone,
                                       final String email) {
        // Leaves UPN, authentication mode and OU untouched, unlike saveUserProfile.
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(USER_FIRST_NAME, firstName);
        editor.putString(USER_LAST_NAME, lastName);
        editor.putString(USER_JOB, job);
        editor.putString(USER_PHONE, phone);
        editor.putString(USER_EMAIL, email);
        editor.apply();
    }

    /**
     * Obtention des caractéristiques utilisateur
     *
     * @param context Contexte
     * @return Chaîne de caractérisques
     */
    public static String getUserFeatureInfos(final Context context) {
        if (context == null){
            return "";
        }
        return readUserFeatureInfos(PreferenceManager.getDefaultSharedPreferences(context));
    }

    /**
     * Définition de l'UPN
     *
     * @param context Contexte
     * @param value Valeur
     */
    public static void setUserUpn(final Context context, final String value) {
        if (context == null) {
            return;
        }
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(USER_UPN, value);
        editor.apply();
    }

    /**
     * Obtention des caractéristiques utilisateur depuis les préférences stockées
     *
     * @param sharedPreferences préférences
     * @return Caractérisques utilisateur
     */
    public static String readUserFeatureInfos(final SharedPreferences sharedPreferences) {
        return sharedPreferences.getString(USER_FEATURE_INFOS, "");
    }

    /**
     * Définition de l'Url de WS
     *
     * @param context Contexte
     * @param value   Valeur
     */
    public static void setUrlWs(Context context, String value) {
        if (context == null) {
            return;
        }

        // Saved as given; the azurewebsites.net filter in readUrlWs applies only on reading, so
        // such a URL is stored but reads back empty.
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        putUrlWs(preferences, value);
    }
}
