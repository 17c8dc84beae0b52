package app.core;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.UUID;

import app.crashlog.CrashLogger;
import app.crashlog.LoggerRegistry;
import debug.DebugFlags;
import app.errors.ErrorNotifier;
import app.playservices.PlayServicesUtil;
import app.preferences.PreferenceStore;
import app.preferences.UserParameter;
import json.JsonMapperProvider;
import thumbnail.ThumbnailCodec;

/**
 * Classe de base de l'application
 */
public abstract class BaseApplication extends Application
{

    /**
     * Tag de logging
     */
    protected String logTag = CrashLogger.classTag(getClass());
    /**
     * Identifiant de l'application (C2S/paquet/version/code)
     */
    protected String userAgent;
    /**
     * Drapeau booléen lu dans les ressources
     */
    protected boolean loggingEnabled;
    /**
     * Application
     */
    protected static BaseApplication instance;

    /**
     * Application initialisée?
     */
    private static boolean initialized = false;
    /**
     * Paramètres de requête (clé=valeur)
     */
    protected HashSet<String> queryParams;
    /**
     * Paramètres utilisateur
     */
    private HashMap<String, UserParameter> userParams;
    /**
     * Liste des fonctionnalité de l'usager
     */
    private HashMap<String, Object> features;

    /**
     * Bundle utilisé pour les tests automatisés
     */
    private Bundle testAutomateBundle;
    /**
     * Dictionnaire "temporaire"
     */
    private HashMap<String, Object> extras;

    /**
     * Version code de l'application installée
     */
    protected int versionCode = -1;

    /**
     * Obtient un paramètre des tests automatisés
     * @param p_paramName
     * @return
     */
    public static Object getTestAutomateParameter(String p_paramName)
    {
        Object retour = null;
        // Returns null when the test bundle was never set, including when test automation is
        // disabled.
        if (instance.testAutomateBundle != null)
        {
            retour = instance.testAutomateBundle.get(p_paramName);
            CrashLogger.getInstance().logNotice(instance.logTag, String.format("getTestAutomateParameter:%1$s=%2$s", p_paramName,
                                                                               retour == null ? "null" : retour.toString()));
        }
        return retour;
    }

    /**
     * @return l'identifiant de l'application (C2S/paquet/version/code)
     */
    public static String getUserAgent()
    {
        return instance.userAgent;
    }

    /**
     * Obtient une paramètre via son nom
     * @param p_name nom du paramètre voulu
     * @return objet UserParameter correspondant
     */
    public static UserParameter getUserParam(String p_name)
    {
        if (instance.userParams != null)
        {
            return instance.userParams.get(p_name);
        }
        return null;
    }

    /**
     * @return la clé de l'application
     */
    public static String getAppKey()
    {
        // Null or empty keys are reloaded from the user's UPN preference on every call until one
        // is found.
        if (TextUtils.isEmpty(instance.appKey))
        {
            instance.appKey = PreferenceStore.getUserUpn(instance);
        }
        return instance.appKey;
    }

    /**
     * 
     * @return version code application
     */
    public static int getVersionCode()
    {
        return instance.versionCode;
    }

    /**
     * Obtient l'identifiant de la session
     * @return
     */
    public static String getOrCreateSessionId()
    {
        // Sauvegardé dans les préférences
        String sId = PreferenceStore.getUrlWs(instance);

        // A stored URL always wins. The reset trigger is only checked when nothing is stored.
        if (!TextUtils.isEmpty(sId))
            return sId;

        String resetValue = DebugFlags.getInstance().getResetTrigger();
        // Une valeur présente impose une réinitialisation de l'application
        if (!TextUtils.isEmpty(resetValue))
        {
            getInstance().reset(true);
            // Callers must handle null here: the application has just been reset and no URL was
            // stored.
            return null;
        }

        sId = DebugFlags.getInstance().getDefaultUrlWs(PreferenceStore.getAuthenticationMode(instance));
        if (TextUtils.isEmpty(resetValue))
        {
            PreferenceStore.setUrlWs(instance, sId);
        }

        return sId;
    }

    /**
     * Indique si l'utilisateur possède une information associée à la clé donnée
     * @param p_paramName Information donnée
     * @return <b>true</b> si l'utilisateur possède l'information
     */
    public static boolean hasFeature(String p_paramName)
    {
        // Only the key's presence counts, not its value. Before features are loaded or after
        // clearSession, this is false.
        if (instance.features != null)
            return instance.features.containsKey(p_paramName);
        else
            return false;
    }

    /**
     * Charge l'Apn préféré
     */
    @TargetApi(19)
    private static void loadPreferredApn()
    {
        final Uri PREFERRED_APN_URI = Uri.parse("content://telephony/carriers/preferapn");
        String[] projection = { "apn" };

        Cursor c = instance.getContentResolver().query(PREFERRED_APN_URI, projection, null, null, null);

        if (c != null)
        {
            try
            {
                if (c.moveToFirst())
                {
                    instance.apn = c.getString(0);
                }
            } finally
            {
                c.close();
            }
        }
    }

    /**
     * Charge la liste des fonctionnalités de l'utilisateur
     */
    private void loadFeatures()
    {
        ObjectMapper mapper = JsonMapperProvider.getMapper();
        String features = PreferenceStore.getUserFeatureInfos(this);
        if (!TextUtils.isEmpty(features))
        {
            try
            {
                TypeReference<HashMap<String, Object>> typeRef = new TypeReference<HashMap<String, Object>>()
                {
                };
                HashMap<String, Object> detailFeatures = mapper.readValue(features, typeRef);
                if (detailFeatures != null)
                {
                    // The previous map is kept when the stored JSON is empty or cannot be parsed.
                    // At start-up that leaves features null.
                    instance.features = detailFeatures;
                }
            } catch (Exception e)
            {
                CrashLogger.getInstance().logDebug(logTag, "Erreur dans la désérialisation des features: " + features);
            }
        }
    }

    /**
     * Charge la liste des paramètres de l'utilisateur
     */
    private void loadUserParams()
    {
        ObjectMapper mapper = JsonMapperProvider.getMapper();
        String userParams = PreferenceStore.getUserParamInfos(this);
        if (!TextUtils.isEmpty(userParams))
        {
            TypeReference<HashMap<String, UserParameter>> typeRef = new TypeReference<HashMap<String, UserParameter>>()
            {
            };
            HashMap<String, UserParameter> params = null;
            try
            {
                params = mapper.readValue(userParams, typeRef);
            } catch (Exception e)
            {
                CrashLogger.getInstance().logDebug(logTag, "Erreur dans la désérialisation des parametres utilisateurs: " + userParams);
            }
            if (params != null)
            {
                // Same rule as for features: a failed parse leaves userParams unchanged and logs
                // the raw JSON.
                instance.userParams = params;
            }
        }
    }

    /**
     * Charge les paramètres des tests automatisés depuis le bundle
     * @param p_bundle
     */
    private void initTestAutomate(Bundle p_bundle)
    {
        if (DebugFlags.getInstance().isTestAutomateDisabled())
            return;

        CrashLogger.getInstance().logNotice(this.logTag, "initParametersFromTestAutomate");

        instance.testAutomateBundle = p_bundle;

        if (instance.testAutomateBundle != null)
        {
            instance.onTestAutomateReady();
        }
    }

    /**
     * Indique si l'application est initialisée
     * @return <b>true</b> si l'application est initialisée
     */
    public static boolean isInitialized()
    {
        return initialized;
    }

    /**
     * Met à jour l'unité organisationnelle de l'utilisateur et recharge son logo
     * @param p_name premier paramètre transmis aux préférences
     * @param p_password second paramètre transmis aux préférences
     * @return <b>true</b> si l'utilisateur a changé
     */
    public static boolean setCredentials(String p_name, String p_password)
    {
        boolean userChanged = PreferenceStore.updateUserOu(instance, p_name, p_password);

        // The cached icon is refreshed only when the user changed. A decode failure leaves it null
        // so getAppIcon retries.
        if (userChanged)
        {
            String ouLogo = PreferenceStore.getUserOuLogo(getInstance());
            if (!TextUtils.isEmpty(ouLogo))
            {

                try
                {
                    cachedIcon = ThumbnailCodec.decode(ouLogo);
                } catch (Exception e)
                {
                    CrashLogger.getInstance().logDebug(instance.logTag, e.getMessage());
                    cachedIcon = null;
                }
            } else
            {
                cachedIcon = null;
            }
        }
        return userChanged;
    }

    /**
     * Sauvegarde le dictionnaire des paramètres utilisateur
     */
    public static void saveUserParams()
    {
        ObjectMapper mapper = JsonMapperProvider.getMapper();
        String json = null;
        try
        {
            json = mapper.writeValueAsString(instance.userParams);
        } catch (JsonProcessingException e1)
        {
            CrashLogger.getInstance().logDebug(instance.logTag, "Erreur dans l'enregistrement des paramètres: " + instance.userParams.toString());
            e1.printStackTrace();
        }
        // On a serialization error, json is still null when it is written.
        PreferenceStore.setUserParamInfos(instance, json);
    }

    /**
     * Sauvegarde du token de l'utilisateur
     * @param p_token token
     */
    public static void saveToken(String p_token)
    {
        PreferenceStore.setAppInfosApi(instance, p_token);
    }

    /**
     * Sauvegarde le version code
     */
    public static void saveVersionCode(int p_versionCode)
    {
        PreferenceStore.setAuthenticationMode(instance, p_versionCode);
    }

    /**
     * Sauvegarde les informations de l'utilisateur connecté
     * @param p_fullname Nom complet de l'utilisateur
     * @param p_token token de l'utilsateur
     * @param p_userId identifiant de l'utilsiateur
     */
    public static void saveUserInfo(String p_fullname, String p_token, String p_userId, String p_upn)
    {
        PreferenceStore.setAzureConfig(instance, p_fullname, p_token, p_userId, p_upn);
    }

    /**
     * Merge les paramètres d'URL reçus avec la liste existante
     * @param p_params Nouveaux query params
     */
    public static void mergeQueryParams(HashSet<String> p_params)
    {
        // Entries are "key=value" strings keyed by the text before the first '='. For example, old
        // {"a=1","b=2"} merged with {"a=3"} gives {"a=3","b=2"}. An entry without '=' uses the
        // whole string as its key.
        if (instance.queryParams != null)
        {
            // Paramètres actuels
            HashMap<String, String> oldParams = new HashMap<>();
            for (String tmp : instance.queryParams)
            {
                String[] param = tmp.split("=", 2);
                oldParams.put(param[0], tmp);
            }

            // Paramètres en paramètre
            HashMap<String, String> newParams = new HashMap<>();
            for (String tmp : p_params)
            {
                String[] param = tmp.split("=", 2);
                newParams.put(param[0], tmp);
            }

            for (String tmp : newParams.keySet())
            {
                String queryParam = oldParams.get(tmp);
                if (!TextUtils.isEmpty(queryParam))
                {
                    instance.queryParams.remove(queryParam);
                }
            }

            instance.queryParams.addAll(p_params);
        } else
        {
            // The caller's set becomes the live set itself, so later changes to it by the caller
            // also change the stored parameters.
            instance.queryParams = p_params;
        }
        // The merged set is always written to the preferences, including the first time.
        PreferenceStore.setCookies(instance, instance.queryParams);
    }

    /**
     * Sauvegarde le nom de l'utilisateur
     * @param p_userName non de l'utilsiateur
     */
    public static void saveUserId(String p_userName)
    {
        PreferenceStore.setLastSynchro(instance, p_userName);
    }

    /**
     * Sauvegarde les informations de connexion au serveur de l'application
     * @param p_name clé de l'application
     * @param p_projectId id de projet
     * @param p_authority url de connexion au serveur principale
     * @param p_resId id de connexion
     * @param p_clientId id secondaire de connexion
     * @param p_redirectId redirection du serveur de connexion
     * @param p_appName non de l'application
     */
    public static void saveAppConfig(String p_name, int p_projectId, String p_authority, String p_resId, String p_clientId, String p_redirectId,
                                     String p_appName, String customernName)
    {
        PreferenceStore.saveUserProfile(instance, p_name, p_projectId, p_authority, p_resId, p_clientId, p_redirectId, p_appName, customernName);
        instance.appKey = p_name;
    }

    /**
     * Sauvegarder des properties
     */
    public static void saveCustomProperties(Map<String, String> p_props)
    {
        PreferenceStore.updatePreferences(instance, p_props);
    }

    /**
     * Sauvegarde le compteur de synchro
     * @param p_synNumber compteur de synchro
     */
    public static void saveSetting(int p_synNumber)
    {
        PreferenceStore.setSynNumber(instance, p_synNumber);
    }

    /**
     * Ajoute un objet à la table temporaire
     * @param p_key clé de l'objet
     * @param p_data objet à sauvegarder
     */
    public static void putExtra(String p_key, Object p_data)
    {
        instance.extras.put(p_key, p_data);
    }

    public static boolean requestPermissions(Activity p_context, String[] p_permissions, boolean p_openSettings)
    {
        // check null
        if (p_permissions == null || p_permissions.length == 0)
        {
            return true;
        }

        ArrayList<String> permList = new ArrayList<>();
        for (String perm : p_permissions)
        {
            int permCheck = ContextCompat.checkSelfPermission(p_context, perm);
            if (permCheck != PackageManager.PERMISSION_GRANTED)
            {
                // Permissions that need a rationale are only logged, not requested. The method can
                // therefore return true while such a permission is still denied.
                if (ActivityCompat.shouldShowRequestPermissionRationale(p_context, perm))
                {
                    CrashLogger.getInstance().logNotice(instance.logTag, "Permission à expliquer");
                } else
                {
                    permList.add(perm);
                }
            }
        }

        if (DebugFlags.logPermissions)
        {
            CrashLogger.getInstance().logNotice(instance.logTag, "Permission à demander");
        }

        // With p_openSettings, the settings screen opens and false is returned before any request
        // is made, whatever the permission state.
        if (p_openSettings)
        {
            String packageName = p_context.getPackageName();
            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                       Uri.fromParts("package", packageName, null));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            p_context.startActivity(intent);
            return false;
        }

        if (permList.size() == 0)
        {
            return true;

        } else
        {
            String[] perms = new String[permList.size()];
            perms = (String[]) permList.toArray(perms);
            // The result comes back to the activity with request code 69, so the handler must
            // check that same code.
            ActivityCompat.requestPermissions(p_context, (String[]) perms, 69);
        }
        return false;
    }

    /**
     * Sauvegarde la liste de fonctionnalités
     * @param p_features
     * @return Détecte des changements dans la liste
     */
    public static boolean saveFeatures(HashMap<String, Object> p_features)
    {
        if (instance.features == null)
        {
            instance.features = new HashMap<>();
        } else
        {
            instance.features.clear();
        }

        if (p_features != null)
        {
            instance.features.putAll(p_features);
        }
        String currentJson = PreferenceStore.getUserFeatureInfos(instance);

        String featuresJson = null;

        ObjectMapper mapper = JsonMapperProvider.getMapper();
        try
        {
            // This serializes p_features, not the in-memory copy. On failure the previous JSON
            // stays in the preferences while memory already holds the new map.
            featuresJson = mapper.writeValueAsString(p_features);
            PreferenceStore.setUserFeatureInfos(instance, featuresJson);
        } catch (JsonProcessingException e1)
        {
            e1.printStackTrace();
            CrashLogger.getInstance().logDebug(instance.logTag, "Erreur dans le sauvegarde des features: " + p_features.toString());
        }
        // Returns true only when both the previous JSON and the new JSON exist and differ. The
        // first save, with nothing stored yet, reports no change.
        return !(currentJson == null || featuresJson == null || currentJson.compareTo(featuresJson) == 0);

    }

    /**
     * Affectation d'une liste de paramètre à la liste des paramètre courrants
     * @param p_newparams liste de paramètre
     */
    public static void addUserParams(List<UserParameter> p_newparams)
    {
        if (p_newparams == null)
        {
            return;
        }
        if (instance.userParams == null)
        {
            instance.userParams = new HashMap<>();
        }
        for (int i = 0; i < p_newparams.size(); i++)
        {
            UserParameter param = p_newparams.get(i);
            // Any existing parameter with the same name, matched case-insensitively, is dropped
            // first, because the map is keyed by parameterId and could otherwise hold two entries
            // for one name.
            removeMatchingUserParams(param.name);
            instance.userParams.put(param.parameterId, param);

            // Paramètre de type 1 sans valeur : valeur par défaut "1"
            if (param.type == 1)
            {
                if (TextUtils.isEmpty(param.value))
                {
                    param.value = "1";
                    param.valueInt = 1;
                }
            }

        }

        // Saved once after the whole list is processed, not after each entry.
        saveUserParams();

    }

    /**
     * Efface les paramètres de session
     */
    public static void clearSession()
    {
        // Local storage
        PreferenceStore.clearPreferences(instance);
        // Memory cache
        instance.queryParams = null;
        // Unlike clearCache, this also drops the in-memory features, user parameters and
        // application key.
        instance.features = null;
        instance.userParams = null;
        instance.appKey = null;

    }

    /**
     * Efface les informations de connexion
     */
    public static void clearCache()
    {
        instance.queryParams = null;
        PreferenceStore.clearSession(instance);
    }

    /**
     * Supprime les paramètres utilisateur portant le nom donné
     */
    private static void removeMatchingUserParams(String p_name)
    {
        List<String> removeListKeys = new ArrayList<>();

        // Recherche des parametres existants ayant le même nom
        Iterator<Entry<String, UserParameter>> userParamenum = instance.userParams.entrySet().iterator();
        while (userParamenum.hasNext())
        {
            Entry<String, UserParameter> entry = userParamenum.next();
            UserParameter up = entry.getValue();
            if (up.name.equalsIgnoreCase(p_name))
            {
                removeListKeys.add(entry.getKey());
            }
        }

        // Effacement des parametres utilisateurs resultant de cette recherche
        for (String tmp : removeListKeys)
        {
            instance.userParams.remove(tmp);
        }

    }

    /**
     * Supprime un paramètre utilisateur selon un nom donné
     * @param p_name nom du paramètre à enlever
     */
    public static void removeUserParam(String p_name)
    {
        // Dirty
        boolean hasChanges = false;

        // The lookup is by map key, and the parameters are persisted only when something was
        // actually removed.
        if (instance.userParams != null && instance.userParams.containsKey(p_name))
        {
            instance.userParams.remove(p_name);
            hasChanges = true;
        }

        if (hasChanges)
        {
            saveUserParams();
        }
    }

    /**
     * @return clé secrète de l'application
     */
    public static String getSecretKey()
    {
        return PreferenceStore.getAppInfosApi(instance);
    }

    /**
     * @return nom de l'APN préféré
     */
    public static String getApnName()
    {
        if (instance.apn == null)
        {
            // Set to "" before loading, so a failed or empty lookup is not retried on later calls.
            // A cursor with no rows leaves the name empty.
            instance.apn = "";
            try
            {
                loadPreferredApn();
            } catch (Exception e)
            {

            }
        }
        return instance.apn;
    }

    /**
     * @return Nom de l'application
     */
    public static String getAppName()
    {
        return instance.appName;
    }

    /**
     * @return projectId de l'application
     */
    public static int getProjectId()
    {
        return PreferenceStore.getAuthenticationMode(instance);
    }

    /**
     * @return host de l'application
     */
    public static String getServerHost()
    {
        return PreferenceStore.getAuthorityAzure(instance);
    }

    /**
     * @return clé de l'application
     */
    public static String getServerKey()
    {
        return PreferenceStore.getClientIdAzure(instance);
    }

    /**
     * @return url de redirection de l'application
     */
    public static String getSecondaryKey()
    {
        return PreferenceStore.getRedirectUriAzure(instance);
    }

    public static String getTertiaryKey()
    {
        return PreferenceStore.getResIdAzure(instance);
    }

    /**
     * Logo de l'application en cache
     */
    private static Bitmap cachedIcon;

    public static Bitmap getAppIcon()
    {
        // A missing or undecodable logo leaves the cache null, so decoding is tried again on every
        // call.
        if (cachedIcon == null)
        {
            String ouLogo = PreferenceStore.getUserOuLogo(instance);
            if (!TextUtils.isEmpty(ouLogo))
            {

                try
                {
                    cachedIcon = ThumbnailCodec.decode(ouLogo);
                } catch (Exception e)
                {
                    CrashLogger.getInstance().logDebug(instance.logTag, e.getMessage());
                    cachedIcon = null;
                }
            }
        }
        return cachedIcon;
    }

    /**
     * Obtention d'un paramètre de requête
     * @param p_name nom du paramètre voulu
     * @return objet <i>String</i> correspondant au paramètre souhaité
     */
    public static String getQueryParam(String p_name)
    {
        // memory
        if (instance.queryParams == null || instance.queryParams.isEmpty())
        {
            // An empty or null in-memory set is refilled from the preferences, so a cleared set
            // reappears on the next read.
            instance.queryParams = PreferenceStore.getCookies(instance);
        }

        if (instance.queryParams != null)
        {
            // The '=' is appended so that "ab" does not match "abc=…". The whole "name=value"
            // entry is returned, not the value alone, and "" when nothing matches.
            if (!p_name.endsWith("="))
            {
                p_name += '=';
            }

            for (String param : instance.queryParams)
            {
                if (param.startsWith(p_name))
                {
                    return param;
                }
            }
        }
        return "";
    }

    /**
     * Obtient la liste des paramètres de requête
     * @return liste des paramètres de requête
     */
    public static HashSet<String> getQueryParams()
    {
        // memory
        if (instance.queryParams == null || instance.queryParams.isEmpty())
        {
            instance.queryParams = PreferenceStore.getCookies(instance);
        }
        return instance.queryParams;
    }

    /**
     * @return la liste des fonctionnalités de l'usager
     */
    public static HashMap<String, Object> getFeatures()
    {
        return instance.features;
    }

    /**
     * Permet d'obtenir et de supprimer un objet de la table temporaire
     * @param p_key
     * @return
     */
    public static Object consumeExtra(String p_key)
    {
        // This is a one-shot read: the entry is removed, and null is returned when the key is
        // absent.
        Object json = instance.extras.get(p_key);
        instance.extras.remove(p_key);
        return json;
    }

    /**
     * Obtenir l'identifiant de l'appareil
     * @return
     */
    public static String getAppDeviceId()
    {
        return instance.deviceId;
    }

    /**
     * @return Instance de l'objet <i>BaseApplication</i> courant
     */
    public static BaseApplication getInstance()
    {
        return instance;
    }

    /**
     * Obtient la liste des paramètres utilisateurs
     * @return Liste des paramètres
     */
    public static HashMap<String, UserParameter> getUserParams()
    {
        return instance.userParams;
    }

    /**
     * Compteur de synchro
     * @return compteur de synchro
     */
    public static int getCounter()
    {
        return PreferenceStore.getSynNumber(instance);
    }

    /**
     * Clé de l'application (UPN de l'utilisateur)
     */
    protected String appKey;
    /**
     * Nom de la classe d'application
     */
    protected String appName;
    /**
     * APN préféré
     */
    protected String apn;
    /**
     * Identifiant de l'appareil
     */
    protected String deviceId;

    /**
     * Initialisation de l'application
     * @param p_context
     * @param p_bundle
     */
    public void initApp(Context p_context, Bundle p_bundle)
    {
        // Runs first so test parameters and onTestAutomateReady are available before the device id
        // and logging are set up.
        initTestAutomate(p_bundle);

        deviceId = PreferenceStore.getDeviceId(this);
        if (TextUtils.isEmpty(deviceId))
        {
            try
            {
                TelephonyManager tManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)
                {
                    // The device id comes from the preferences first. If none is stored, the
                    // telephony id is tried, but only when READ_PHONE_STATE is granted.
                    deviceId = tManager.getDeviceId();
                }
            } catch (Exception e)
            {

            }
            if (TextUtils.isEmpty(deviceId))
            {
                // Only the random UUID is stored. A telephony id is read again on every start.
                deviceId = UUID.randomUUID().toString();
                PreferenceStore.setDeviceId(this, deviceId);
            }

        }

        this.initLogging(DebugFlags.getInstance().getStoragePath() + "logs/applogs.txt", appName, deviceId);

        this.logStartup();

        // User agent
        try
        {
            PackageInfo pInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
            userAgent = "C2S/" + pInfo.packageName + "/" + pInfo.versionName + "/" + pInfo.versionCode;
            versionCode = pInfo.versionCode;
        } catch (Exception e)
        {
            // This fallback has no version code, and versionCode stays -1.
            userAgent = "C2S/UnknowApp/UnknowVersion";
        }

        // Set last, so isInitialized() is true only after logging and userAgent are ready.
        initialized = true;
    }

    /**
     * Initialisation de la gestion des logs
     * @param p_logPath
     * @param p_tag
     * @param p_deviceId
     */
    protected void initLogging(String p_logPath, String p_tag, String p_deviceId)
    {
        // Paramètre global de configuration
        CrashLogger.getInstance().configureDefaults(p_logPath, p_tag, p_deviceId);
        LoggerRegistry.setLogger(CrashLogger.getInstance());

        // Sinon, le mode verbeux n'est actif que pendant une période
        // suivant la date de sa demande
        if (!DebugFlags.getInstance().isAlwaysVerbose())
        {
            Date date = PreferenceStore.getDateEnabledVerbose(this);
            if (date == null)
                return;
            // The verbose window is 1,200,000 ms (20 minutes) in short mode, otherwise 86,400,000
            // × 10 = 864,000,000 ms (10 days), which still fits in an int.
            int maxTime = (DebugFlags.getInstance().isShortLogPeriod()) ? 1200000 : 86400000 * 10;
            long currentTime = Calendar.getInstance().getTimeInMillis();
            // When the window has expired the stored date is cleared and the level stays
            // unchanged. A missing date returns earlier.
            if (currentTime - date.getTime() > maxTime)
            {
                PreferenceStore.clearDateEnabledVerbose(this);
                return;
            }
        }
        // Reached when verbose mode is always on, or when the stored date is still inside its
        // window.
        LoggerRegistry.getLogger().setLevel(CrashLogger.VERBOSE);
    }

    /**
     * Journalise le démarrage de l'application
     */
    protected void logStartup()
    {
        String versionName = "";
        String model = "";
        try
        {
            versionName = "(v" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName + ")";
            model = Build.MODEL + " API lvl " + Build.VERSION.SDK_INT;
        } catch (PackageManager.NameNotFoundException e)
        {
            // ignore
        }

        final String version = versionName;
        final String device = model;
        // Runs on a separate thread because getApnName may query the telephony content provider.
        // Any failure is dropped, so the start-up line may be missing.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    String apn = BaseApplication.getApnName();
                    CrashLogger.getInstance().logWarning(logTag, String.format("Demarrage de %1$s %2$s via %3$s (Apn:%4$s)", appName, version, device, apn));
                } catch (Exception e)
                {
                    // ignore
                }
            }
        })
                .start();
    }

    protected void onTestAutomateReady()
    {

    }

    protected void onAppReady(BaseApplication p_app)
    {
    }

    public String computeKey(String user, String tenant, String username)
    {
        // Returns null unless a subclass overrides it.
        return null;
    };

    public int getPlayServicesStatus()
    {
        PlayServicesUtil psu = PlayServicesUtil.getInstance();
        int status = psu.getAvailability(this);
        return status;
    }

    public boolean checkPlayServices(Activity p_activity)
    {
        PlayServicesUtil psu = PlayServicesUtil.getInstance();
        int status = this.getPlayServicesStatus();
        // Any non-zero status is treated as unavailable. A dialog is shown only when the error is
        // resolvable.
        if (status != 0)
        {
            if (psu.isResolvableError(status))
            {
                psu.createErrorDialog(p_activity, status, 9000).show();
            } else
            {
                CrashLogger.getInstance().logDebug(logTag, "This device is not supported by Google Play Services.");
            }
            return false;
        }
        return true;
    }

    /**
     * Reset l'application
     * @param p_reset
     */
    public void reset(boolean p_reset)
    {
        if (p_reset)
        {
            PreferenceStore.setUserUpn(instance, "");
            instance.appKey = null;
        }
        // Réinitialise les paramètres utilisateurs
        if (instance.userParams != null && instance.userParams.size() > 0)
        {
            // The parameters are replaced and saved only when some exist. With p_reset, the UPN
            // and application key are also cleared.
            instance.userParams = new HashMap<>();
            saveUserParams();
        }

        PreferenceStore.clearUserOu(instance);
        PreferenceStore.setUrlWs(instance, "");
        PreferenceStore.setCustomerName(instance, "");
        clearCache();
        // The sync counter is set back to 0 last, after the session data is cleared.
        saveSetting(0);
    }

    /**
     * Initialise l'instance et charge les paramètres de l'application
     */
    @Override
    public void onCreate()
    {
        // Set before super.onCreate() so the static accessors already work during the rest of
        // start-up.
        instance = this;
        super.onCreate();
        appName = getClass().getSimpleName();
        apn = null;
        // A subclass's onAppReady runs before extras, userParams and features are loaded, so it
        // sees them as null and must not call putExtra or consumeExtra yet.
        Thread.setDefaultUncaughtExceptionHandler(new ErrorNotifier(BaseApplication.this));
        // Override this function
        onAppReady(this);

        loggingEnabled = this.getResources().getBoolean(BooleanResIds.featureFlagResId);

        // instance attributes
        extras = new HashMap<String, Object>();
        loadUserParams();
        loadFeatures();
    }

}
