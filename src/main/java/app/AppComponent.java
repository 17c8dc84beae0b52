package app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.nfc.NfcAdapter;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import java.lang.ref.WeakReference;

import app.core.BaseApplication;
import app.crashlog.BlobUploader;
import app.di.AppComponentImpl;
import app.di.AppInjector;
import app.di2.ApiModule;
import app.net.ApiService;
import app.preferences.PreferenceStore;
import app.support.NfcHelper;
import com.c2s.quickconnectapp.activities.EquipmentActivity;
import com.c2s.quickconnectapp.activities.MainActivity;
import com.c2s.quickconnectapp.api.QuickConnectWebAPI;
import com.c2s.quickconnectapp.api.QuickConnectWebAPIAsync;
import com.c2s.quickconnectapp.services.notification.QCFirebaseMessagingService;
import debug.DebugFlags;

/**
 * Application : porte le graphe d'injection (API web, dépôt des traces), le jeton Azure,
 * l'activité courante et la navigation de démarrage.
 */
public abstract class AppComponent extends BaseApplication
{
    /** Renseignés par AppComponentMembersInjector. */
    public QuickConnectWebAPI webApi;
    public QuickConnectWebAPIAsync webApiAsync;
    public BlobUploader blobUploader;
    public ApiService apiService;

    private static AppInjector component;
    private static WeakReference<Activity> currentActivity = new WeakReference<>(null);
    private Activity nfcActivity;

    /**
     * Point d'extension de la sous-classe, appelé en premier par initialize(Context, Bundle).
     */
    public abstract void initialize();

    /**
     * Initialisation de l'application : configuration de la sous-classe, puis BaseApplication,
     * puis le graphe d'injection.
     */
    public void initialize(Context p_context, Bundle p_bundle)
    {
        initialize();
        initApp(p_context, p_bundle);
        getComponent();
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // A process started for a service alone (periodic sync) needs the configuration too.
        initialize();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks()
        {
            public void onActivityCreated(Activity p_activity, Bundle p_state) { }
            public void onActivityStarted(Activity p_activity) { }
            public void onActivityResumed(Activity p_activity)
            {
                currentActivity = new WeakReference<>(p_activity);
            }
            public void onActivityPaused(Activity p_activity)
            {
                if (currentActivity.get() == p_activity)
                {
                    currentActivity = new WeakReference<>(null);
                }
            }
            public void onActivityStopped(Activity p_activity) { }
            public void onActivitySaveInstanceState(Activity p_activity, Bundle p_state) { }
            public void onActivityDestroyed(Activity p_activity) { }
        });
    }

    public static AppComponent getInstance()
    {
        return (AppComponent) instance;
    }

    public static AppComponent appComponent()
    {
        return getInstance();
    }

    public static AppComponent getAppContext()
    {
        return getInstance();
    }

    public static Context getContext()
    {
        return getInstance();
    }

    /**
     * Graphe d'injection, construit au premier appel de chaque application.
     */
    public static synchronized AppInjector getComponent()
    {
        AppComponent app = getInstance();
        if (component == null || app.webApi == null)
        {
            component = AppComponentImpl.builder().setModule(new ApiModule(app)).build();
            component.injectBaseActivity(app);
        }
        return component;
    }

    public static AppInjector getInjector()
    {
        return getComponent();
    }

    public QuickConnectWebAPI quickConnectApi()
    {
        getComponent();
        return webApi;
    }

    public QuickConnectWebAPIAsync quickConnectAsyncApi()
    {
        getComponent();
        return webApiAsync;
    }

    public BlobUploader blobUploader()
    {
        getComponent();
        return blobUploader;
    }

    /**
     * Enregistre l'appareil auprès du service de notifications.
     */
    public void registerPushNotification()
    {
        QCFirebaseMessagingService.initialize(this);
    }

    /**
     * @return Activité au premier plan, ou null
     */
    public static Activity getCurrentActivity()
    {
        return currentActivity.get();
    }

    public static void setAccessToken(String p_token)
    {
        PreferenceStore.setTokenAzure(instance, p_token);
    }

    public static String getAccessToken()
    {
        return PreferenceStore.getTokenAzure(instance);
    }

    public static void setCustomerName(String p_name)
    {
        PreferenceStore.setCustomerName(instance, p_name);
    }

    /**
     * @return Nom affiché en titre : le nom du client
     */
    public static String getDisplayName()
    {
        return PreferenceStore.getCustomerName(instance);
    }

    /**
     * @return "debug" ou "release" selon que l'application est déboguable
     */
    public static String getBuildVariant()
    {
        return (instance.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0 ? "debug" : "release";
    }

    /**
     * @return Suffixe de l'environnement hors version "release", sinon vide
     */
    public static String getSuffix()
    {
        return "release".equals(getBuildVariant()) ? "" : DebugFlags.getEnvironment().getName();
    }

    /**
     * Vrai quand le NFC est disponible pour l'activité, qui est alors retenue pour stopNfc.
     */
    public boolean isNfcActive(Activity p_activity)
    {
        nfcActivity = new NfcHelper(p_activity).isSupported(p_activity) ? p_activity : null;
        return nfcActivity != null;
    }

    /**
     * Arrête la lecture NFC au premier plan de l'activité retenue par isNfcActive.
     */
    public void stopNfc()
    {
        Activity activity = nfcActivity;
        nfcActivity = null;
        if (activity instanceof LifecycleOwner
                && ((LifecycleOwner) activity).getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED))
        {
            NfcAdapter.getDefaultAdapter(activity).disableForegroundDispatch(activity);
        }
    }

    public void openMain(Activity p_activity)
    {
        MainActivity.start(p_activity);
    }

    public void launchMainActivity(Activity p_activity)
    {
        MainActivity.start(p_activity);
    }

    /**
     * Ouvre le formulaire demandé par l'intention reçue (ses extras sont transmis).
     */
    public void openForm(Activity p_activity, Intent p_intent)
    {
        p_activity.startActivity(new Intent(p_intent).setAction(null)
                .setClassName(p_activity, "com.c2s.quickconnectapp.activities.FormActivity"));
    }

    /**
     * Ouvre la fiche de l'équipement demandé par l'intention reçue (ses extras sont transmis).
     */
    public void openEquipment(Activity p_activity, Intent p_intent)
    {
        p_activity.startActivity(new Intent(p_intent).setAction(null).setClass(p_activity, EquipmentActivity.class));
    }
}
