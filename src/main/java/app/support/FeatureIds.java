package app.support;

/**
 * Classe regroupant tous les identifiants associ&eacute;s &agrave; des features
 * applicatives.
 */

public class FeatureIds {

    /**
     * These are plain static fields, not final. Reassigning one changes what every hasFeature
     * check tests.
     */
    public static String FEATURE_001 = "FEAT-001";

    /** Réception de donnée depuis l'antenne NFC */
    public static String FEATURE_003 = "FEAT-003";

    public static String FEATURE_004 = "FEAT-004";

    /** Lecture des étiquettes RFID (par l'antenne NFC) */
    public static String RFID = FEATURE_003;

    /** Onglet de la boîte de réception */
    public static String INBOX = FEATURE_001;

    /** Onglet des types de formulaires */
    public static String FORM_TYPES = "FEAT-002";

    /** Formulaires au statut "3" en plus du statut "1" */
    public static String FEATURE_EXTRA_STATUS = FEATURE_004;
}
