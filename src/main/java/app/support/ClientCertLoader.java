package app.support;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

import debug.DebugFlags;
import okhttp3.CertificatePinner;

/**
 * Classe permettant de charger le certificat embarqué dans les ressources
 * pour construire la configuration d'épinglage de certificat
 */
public class ClientCertLoader {

    /**
     * Méthode permettant de charger le certificat
     * dans une configuration dédiée
     * @return configuration construite, null si aucun certificat n'est défini
     * @throws IllegalStateException si le certificat défini ne peut être lu
     */
    public static CertificatePinner loadCertificate(Context ctx){
        CertificatePinner pinConfig=null;
        try {
            int certId=DebugFlags.getInstance().getCertificateResId();
            // Ids of zero or below mean no certificate is configured, so the method returns null
            // without opening any resource.
            if (certId>0){
                CertificateFactory certFactory=CertificateFactory.getInstance("X.509");
                InputStream caInput=ctx.getResources().openRawResource(certId);
                BufferedInputStream bis=new BufferedInputStream(caInput);
                try {
                Certificate ca =certFactory.generateCertificate(bis);
                pinConfig=new CertificatePinner.Builder()
                        .add(DebugFlags.getInstance().getPinnedHost(),
                                CertificatePinner.pin(ca)).build();

                } finally {
                caInput.close();
                bis.close();
                }
            }
        } catch (CertificateException e) {
            // A configured certificate that cannot be read or parsed stops the client from being
            // built, rather than leaving it without pinning.
            throw new IllegalStateException(e);

        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return pinConfig;
    }
}
