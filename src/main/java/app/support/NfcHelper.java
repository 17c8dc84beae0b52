package app.support;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.nfc.tech.Ndef;
import android.os.Build;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.lifecycle.Lifecycle;

import java.util.List;

import app.core.BaseApplication;
import app.nfc.NdefParser;
import app.nfc.NdefTextRecord;
import com.c2s.quickconnectapp.activities.QuickConnectBaseActivity;

/**
 * Classe regroupant les fonctions communes de gestion du NFC
 */

public class NfcHelper {
    private PendingIntent pendingIntent;
    private IntentFilter[] intentFilters;
    private String[][] techLists;

    /**
     * Builds the foreground-dispatch arguments once. enableDispatch reuses them on every call.
     */
    public NfcHelper(Activity hostActivity) {
        // Foreground mode : create intent filters from the relevant intent(s) for the
        // NDEF message(s) to be read.
        Intent hostIntent = new Intent(hostActivity, hostActivity.getClass())
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // A PendingIntent for the Foreground mode : when the foreground dispatch system
        // processes a message, it fires this intent.

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // From API 31 (S), creating a PendingIntent without a mutability flag throws, so one
            // is given there.
            pendingIntent = PendingIntent.getActivity(hostActivity, 0, hostIntent,
                    PendingIntent.FLAG_MUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(hostActivity, 0, hostIntent, 0);
        }

        IntentFilter filter = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
        try {
            filter.addDataType("*/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            e.printStackTrace();
        }

        intentFilters = new IntentFilter[] {
                filter,
        };
        // Restricts dispatch to tags that expose the Ndef technology.
        techLists = new String[][] { new String[] { Ndef.class.getName() } };
    }

    /**
     * Demande l'activation du module s'il n'est pas déjà activé
     *
     * @param hostActivity Activité hébergeant le support
     */
    public void promptIfDisabled(Activity hostActivity) {
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(hostActivity);
        // Nothing happens on a device without an NFC adapter, or when the host is not a
        // QuickConnectBaseActivity.
        if (adapter!=null && !adapter.isEnabled()) {
            if(hostActivity instanceof QuickConnectBaseActivity){
                // la demande passe par le menu de navigation
                ((QuickConnectBaseActivity)hostActivity).showNavigationMenu();
            }
        }
    }

    /** @noinspection unused*/
    public void disableDispatch(Activity hostActivity) {
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(hostActivity);
        adapter.disableForegroundDispatch(hostActivity);
    }

    public void enableDispatch(Activity hostActivity) {
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(hostActivity);
        if(hostActivity instanceof QuickConnectBaseActivity){
            QuickConnectBaseActivity baseActivity=(QuickConnectBaseActivity) hostActivity;
            // Foreground dispatch can only be enabled while the activity is resumed. Hosts that
            // are not QuickConnectBaseActivity are never enabled.
            if(baseActivity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)){
                adapter.enableForegroundDispatch(hostActivity, pendingIntent, intentFilters, techLists);
            }
        }


    }

    /**
     * D&eacute;marre la lecture au premier plan pendant l'affichage de la vue RFID.
     */
    public void register(Activity hostActivity) {
        if (isSupported(hostActivity))
            enableDispatch(hostActivity);
    }

    public void unregister(Activity hostActivity) {
        if (isNfcEnabled(hostActivity))
            disableDispatch(hostActivity);
    }

    /**
     * Permet de regrouper les entr&eacute;es
     * @param intent Intention d'ajout de texte
     * @param separator S&eacute;parateur des sections de texte
     * @return Valeurs r&eacute;unies
     */
    public String readNdefText(Intent intent, String separator) {
        String main = "";
        // A null or empty separator joins the texts with nothing between them.
        String sep = TextUtils.isEmpty(separator) ? "" : separator;
        String action = intent.getAction();
        // An intent with any other action gives an empty string.
        if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {

            Parcelable[] rawMsgs = intent.getParcelableArrayExtra(
                    NfcAdapter.EXTRA_NDEF_MESSAGES);
            if (rawMsgs != null) {
                NdefMessage[] msgs;
                msgs = new NdefMessage[rawMsgs.length];
                for (int i = 0; i < rawMsgs.length; i++) {
                    // Each parcelable in EXTRA_NDEF_MESSAGES is cast to NdefMessage.
                    msgs[i] = (NdefMessage) rawMsgs[i];
                }

                for (NdefMessage msg: msgs) {
                    List<NdefTextRecord> records =
                            NdefParser.parse(msg);
                    for (NdefTextRecord record: records) {
                        // The separator goes only between texts: a, b, c with ';' give a;b;c. An
                        // empty first text also keeps the next one from getting a separator.
                        if (TextUtils.isEmpty(main)) {
                            main = main + record.getText();
                        } else {
                            main = main + sep + record.getText();
                        }
                    }
                }
            }
        }
         return main;
    }

    public boolean isNfcFeatureEnabled() {
        // Checks only the application feature flag, not the hardware.
        return BaseApplication.hasFeature(FeatureIds.FEATURE_003);
    }

    public boolean isSupported(Activity hostActivity) {
        // Requires both the feature flag and an adapter that exists and is turned on.
        return isNfcFeatureEnabled() && isNfcEnabled(hostActivity);
    }

    /** @noinspection WeakerAccess*/
    public boolean isNfcEnabled(Activity hostActivity) {
        NfcAdapter mNfcAdapter = NfcAdapter.getDefaultAdapter(hostActivity);
        // Make sure we have an NFC adapter
        if (mNfcAdapter == null || !mNfcAdapter.isEnabled()) {
            return false;
        }
        return true;
    }

}
