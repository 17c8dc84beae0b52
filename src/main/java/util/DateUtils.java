package util;

import android.os.Build;
import android.text.TextUtils;

import app.core.BaseApplication;
import app.core.ResourceIds;
import app.crashlog.CrashLogger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * Classe utilitaire pour la gestion des dates (formats local, ISO, UTC)
 */
public final class DateUtils
{
    /**
     * Détermine le nombre de mois entiers entre 2 dates
     */
    private static long monthsBetween(final Calendar calendarFirst, final Calendar calendarLast)
    {
        // Packs each date as monthIndex * 32 + day of month. A day never exceeds 31, so it cannot
        // spill into the next month slot. Dividing the difference by 32 therefore gives whole
        // months, one fewer when the last day of month is below the first. Example: 15 Jan to 15
        // Mar gives 64 / 32 = 2, and 31 Jan to 28 Feb gives (32 - 3) / 32 = 0. Time of day is
        // ignored.
        final long pYearMonthDayFirst = monthIndex(calendarFirst) * 32 + dayOfMonth(calendarFirst);
        final long pYearMonthDayLast = monthIndex(calendarLast) * 32 + dayOfMonth(calendarLast);
        final long months = pYearMonthDayLast - pYearMonthDayFirst;
        return months / 32;
    }

    /**
     * donne le jour du mois pour une date
     */
    private static int dayOfMonth(final Calendar calendar)
    {
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * donne l'indice du mois depuis l'an 0 (année * 12 + mois)
     */
    private static long monthIndex(final Calendar calendar)
    {
        // Calendar.MONTH is zero-based, so January 2020 is 2020 * 12 + 0 = 24240; the long literal
        // makes the product a long.
        return calendar.get(Calendar.YEAR) * 12l + calendar.get(Calendar.MONTH);
    }

    /** Formats pour différents pays, selon les formats standard .NET (d, D, f, F, t, T, g, G) **/

    public static String longDateTimeSeconds12 = "EEEE, MMMM dd, yyyy hh:mm:ss a";
    public static String longDateTime12 = "EEEE, MMMM dd, yyyy hh:mm a";
    public static String shortDatePattern = "MM/dd/yyyy";
    public static String longDatePattern = "EEEE, MMMM dd, yyyy";
    public static String shortTime12 = "hh:mm a";
    public static String longTime12 = "hh:mm:ss a";
    public static String shortDateTimeSeconds12 = "MM/dd/yyyy hh:mm:ss a";
    public static String shortDateTime12 = "MM/dd/yyyy hh:mm a";


    public static String longDateTimeSeconds24Fr = "EEEE dd MMMM yyyy HH:mm:ss";
    public static String longDateTime24Fr = "EEEE dd MMMM yyyy HH:mm";
    public static String shortDateFr = "dd/MM/yyyy";
    public static String longDateFr = "EEEE dd MMMM yyyy";
    public static String shortTime24 = "HH:mm";
    public static String longTime24 = "HH:mm:ss";
    public static String shortDateTimeSeconds24Fr = "dd/MM/yyyy HH:mm:ss";
    public static String shortDateTime24Fr = "dd/MM/yyyy HH:mm";

    /**
     * formats ISO entière, millissecondes
     */

    public final static SimpleDateFormat isoDateTimeZ = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
    public final static SimpleDateFormat isoDateTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    public final static SimpleDateFormat isoDateTimeMillis = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
    /**
     * As with isoDateTimeZ the trailing 'Z' is literal; with milliseconds the length is 24.
     */
    public final static SimpleDateFormat isoDateTimeMillisZ = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    /**
     * Unquoted Z reads and writes an offset such as +0100, making 28 characters, e.g.
     * "2020-01-31T10:00:00.000+0100". It is the first format parseIsoOrLocalDate tries and the one
     * used for unmatched lengths.
     */
    public final static SimpleDateFormat isoDateTimeMillisOffset = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
    public final static SimpleDateFormat isoDateTimeLocal;

    /**
     * dates simples y/M/d
     */
    public final static SimpleDateFormat dateSpacedYmd = new SimpleDateFormat("yyyy MM dd");
    public final static SimpleDateFormat dateSlashYmd = new SimpleDateFormat("yyyy/MM/dd");
    public final static SimpleDateFormat dateDashYmd = new SimpleDateFormat("yyyy-MM-dd");
    public final static SimpleDateFormat dateDotYmd = new SimpleDateFormat("yyyy.MM.dd");
    public final static SimpleDateFormat dateSpacedDmy = new SimpleDateFormat("dd MM yyyy");
    public final static SimpleDateFormat dateSlashDmy = new SimpleDateFormat("dd/MM/yyyy");
    public final static SimpleDateFormat dateDashDmy = new SimpleDateFormat("dd-MM-yyyy");
    public final static SimpleDateFormat dateDotDmy = new SimpleDateFormat("dd.MM.yyyy");
    public final static SimpleDateFormat dateSpacedMdy = new SimpleDateFormat("MM dd yyyy");
    public final static SimpleDateFormat dateSlashMdy = new SimpleDateFormat("MM/dd/yyyy");
    public final static SimpleDateFormat dateDashMdy = new SimpleDateFormat("MM-dd-yyyy");
    public final static SimpleDateFormat dateDotMdy = new SimpleDateFormat("MM.dd.yyyy");

    public final static SimpleDateFormat dateSlashDmyFallback = new SimpleDateFormat("dd/MM/yyyy");

    /**
     * dates et times simples
     */
    public final static SimpleDateFormat timeShort24Utc = new SimpleDateFormat("HH:mm");
    public final static SimpleDateFormat timeMillisLocal;
    public final static SimpleDateFormat timeLong24Utc = new SimpleDateFormat("HH:mm:ss");
    public final static SimpleDateFormat dateTimeSlashDmySeconds = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
    public final static SimpleDateFormat dateTimeSlashMdySeconds = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
    public final static SimpleDateFormat dateTimeDashDmySeconds = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
    public final static SimpleDateFormat dateTimeDashMdySeconds = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss");
    public final static SimpleDateFormat dateTimeSlashDmy = new SimpleDateFormat("dd/MM/yyyy HH:mm");
    public final static SimpleDateFormat dateTimeSlashMdy = new SimpleDateFormat("MM/dd/yyyy HH:mm");
    public final static SimpleDateFormat dateTimeDashDmy = new SimpleDateFormat("dd-MM-yyyy HH:mm");
    public final static SimpleDateFormat dateTimeDashMdy = new SimpleDateFormat("MM-dd-yyyy HH:mm");
    public final static SimpleDateFormat dateTimeSlashYmdSeconds = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    public final static SimpleDateFormat dateTimeDashYmdSeconds = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public final static SimpleDateFormat dateTimeSlashYmd = new SimpleDateFormat("yyyy/MM/dd HH:mm");
    public final static SimpleDateFormat dateTimeDashYmd = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    /**
     * dates et times avec 2 chiffres pour l'année
     */
    public final static SimpleDateFormat dateSlashYy = createUtcFormat("dd/MM/yy");
    public final static SimpleDateFormat dateDashYy = createUtcFormat("dd-MM-yy");
    public final static SimpleDateFormat dateDotYy = createUtcFormat("dd.MM.yy");
    public final static SimpleDateFormat dateSpacedDmyYy = createUtcFormat("dd MM yy");
    public final static SimpleDateFormat dateSlashMdyYy = createUtcFormatSecondary("MM/dd/yy");
    public final static SimpleDateFormat dateDashMdyYy = createUtcFormatSecondary("MM-dd-yy");
    public final static SimpleDateFormat dateDotMdyYy = createUtcFormatSecondary("MM.dd.yy");
    public final static SimpleDateFormat dateSpacedMdyYy = createUtcFormatSecondary("MM dd yy");
    public final static SimpleDateFormat dateTimeSlashDmyYy = new SimpleDateFormat("dd/MM/yy HH:mm");
    public final static SimpleDateFormat dateTimeSlashMdyYy = new SimpleDateFormat("MM/dd/yy HH:mm");

    /**
     * date compacte
     */
    public final static SimpleDateFormat compactDateTime = new SimpleDateFormat("yyMMdd-HHmmss");

    /**
     * jour de la semaine
     */
    public final static SimpleDateFormat weekdayName = new SimpleDateFormat("EEEE");

    /**
     * jour du mois
     */
    public final static SimpleDateFormat dayNumber = new SimpleDateFormat("d");

    /**
     * mois
     */
    public final static SimpleDateFormat monthName = new SimpleDateFormat("MMMM");

    /**
     * timestamp pour les fichiers
     */
    public final static SimpleDateFormat fileTimestamp = new SimpleDateFormat("yyyyMMdd_HHmmssSSS");

    /**
     * année, mois, jour
     */
    public final static SimpleDateFormat yearOnly = new SimpleDateFormat("yyyy");
    public final static SimpleDateFormat monthOnly = new SimpleDateFormat("MM");
    public final static SimpleDateFormat dayOnly = new SimpleDateFormat("dd");


    static
    {
        // The pattern letter X is only accepted from API level 24 (N); older releases use ZZZZZ
        // for the colon-separated offset. A full timestamp is then 25 characters, e.g.
        // "2020-01-31T10:00:00+01:00", the length that parseIsoDate and parseTimeOfDay map to
        // isoDateTimeLocal.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            isoDateTimeLocal = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX");
            timeMillisLocal = new SimpleDateFormat("HH:mm:ss.SSSzzz");
        } else
        {
            isoDateTimeLocal = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ");
            timeMillisLocal = new SimpleDateFormat("HH:mm:ss.SSSZZZZZ");
        }
    }


    /**
     * Parse l'heure sans date dans un format court ISO (avec offset) ou longue locale
     *
     * @param pTime chaine de l'heure
     * @return date
     */
    public static Date parseTime(final String pTime)
    {
        if (!TextUtils.isEmpty(pTime))
        {
            SimpleDateFormat pSdf = timeShort24Utc;
            String pTimeString = pTime;
            try
            {
                // A time sent as a full ISO string on 1 January 1970 is cut after its first 11
                // characters, so only the time part reaches the length check.
                if (pTimeString.startsWith("1970-01-01T"))
                {
                    // extrait l'heure de la chaine date
                    pTimeString = pTimeString.substring(11);
                }
                final int pLength = pTimeString.length();
                // Length picks the format: 5 is "HH:mm", 8 is "HH:mm:ss", and anything else must
                // carry milliseconds and a zone for timeMillisLocal. A failed parse is logged and
                // gives null, as does empty or null input.
                switch (pLength)
                {
                    case 5:
                        pSdf = timeShort24Utc;
                        break;
                    case 8:
                        pSdf = timeLong24Utc;
                        break;
                    default:
                        pSdf = timeMillisLocal;
                }
                return pSdf.parse(pTimeString);
            } catch (final ParseException pEx)
            {
                CrashLogger.getInstance().logInfo("parseTimeMultiFormat", "Erreur de parsing de l'heure : " + pTimeString);
            }
        }
        return null;
    }


    /**
     * Convertit une date au format dd/MM/yyyy HH:mm:ss (MM/dd/yyyy HH:mm:ss pour en-US)
     *
     * @param pDate date
     * @return date formattée
     */
    public static String formatDateTime(final Date pDate)
    {
        if (pDate == null)
        {
            return "";
        } else
        {
            SimpleDateFormat ret;
            final Locale pLoc = Locale.getDefault();
            final String pCountry = pLoc.getCountry().toUpperCase();
            final String pLang = pLoc.getLanguage().toUpperCase();


            // Only language en with country US gets month-first output; every other locale,
            // including other English ones, gets day-first.
            final boolean pIsUs = ((pLang.compareTo("EN") == 0) && (pCountry.compareTo("US") == 0));
            if (pIsUs)
            {
                ret = dateTimeSlashMdySeconds;
            } else
            {
                ret = dateTimeSlashDmySeconds;
            }

            return ret.format(pDate);
        }
    }

    /**
     * Donne la date correspondant à une valeur epoch (secondes depuis le 1er janvier 1970)
     *
     * @param pDate valeur en secondes
     * @return date
     */
    public static Date fromEpochSeconds(final long pDate)
    {
        // Seconds are scaled to milliseconds, e.g. 1,600,000,000 becomes 1,600,000,000,000. Values
        // beyond about 9.2e15 seconds overflow the long.
        final long pDeltaMillis = pDate * 1000L;
        return new Date(pDeltaMillis);
    }

    /**
     * Donne l'écart en millisecondes entre 2 dates, décomposé en années (365 jours), mois (1/12 d'année), jours, heures,
     * minutes et secondes. Positif si p1 est après p2.
     *
     * @param p1 date 1
     * @param p2 date 2
     * @return écart en millisecondes
     */
    public static long dateDifference(Date p1, Date p2)
    {
        long pRet = 0;
        // Neither argument may be null, since getTime() is called on each.
        final Calendar c1 = Calendar.getInstance();
        c1.setTime(p1);
        final long pStart = p1.getTime();

        final Calendar c2 = Calendar.getInstance();
        c2.setTime(p2);
        final long pEnd = p2.getTime();

        final Calendar cStart;
        final Calendar cEnd;
        final long pMonths;
        long pMillis;

        // The earlier date always becomes cStart, so monthsBetween gets a non-negative span. pRet
        // keeps the sign: +1 when p1 is after p2, -1 otherwise. Equal dates still give 0.
        if (pStart > pEnd)
        {
            cEnd = c1;
            cStart = c2;
            pRet = 1;
        } else
        {
            cEnd = c2;
            cStart = c1;
            pRet = -1;
        }
        pMonths = monthsBetween(cStart, cEnd);
        // Moves the start forward by the whole months just counted, so that pMillis holds only the
        // calendar remainder. Calendar clamps the day when the target month is shorter, e.g. 31
        // Jan plus one month lands on the last day of February.
        cStart.add(Calendar.MONTH, (int) pMonths);
        pMillis = cEnd.getTimeInMillis() - cStart.getTimeInMillis();
        // From here the gap is re-encoded with fixed unit lengths, so the result is not the true
        // millisecond difference. For example, 1 Jan to 1 Feb (31 days) comes back as one month of
        // 2,628,000,000 ms rather than 2,678,400,000 ms. The constants match those in
        // formatIsoDuration and formatDurationLocalized.
        final long year = 31536000000L; // 365 jours
        final long month = 2628000000L; // 1/12 d'année
        final long day = 86400000L;
        final long hour = 3600000L;
        final long min = 60000L;
        final long second = 1000L;
        final long lYears = pMonths / 12;
        final long lMonths = pMonths % 12;
        final long lDays = pMillis / day;
        final long lHours = (pMillis % day) / hour;
        final long lRestHours = (pMillis % day) % hour;
        // Minutes and seconds are truncated to whole units, so milliseconds in the remainder are
        // dropped.
        final long lMin = lRestHours / min * min;
        final long restSeconds = lRestHours % min;
        pMillis = lYears * year + lMonths * month + lDays * day + lHours * hour + lMin + restSeconds / second * second;
        pMillis *= pRet;
        return pMillis;
    }

    /**
     * Convert intervaltime en chaine IS0 8601 avec durée en milliseconds
     *
     * @param pInterval intervalle en millisecondes
     * @return chaine
     */
    public static String formatIsoDuration(long pInterval)
    {
        // P3Y6M4DT12H30M5S represents a duration of "three years, six months, four days, twelve hours, thirty minutes, and five seconds".
        long pDivider;
        String pRemainder;
        String pStr = "";
        String pRet = "";
        String pDuration = "";
        String pTime = "";
        String pSign = "";
        if (pInterval < 0)
        {
            pInterval = Math.abs(pInterval);
            pSign = "-";
        }

        // Units are fixed: a year is 365 days and a month is a twelfth of that, about 30.42 days.
        // Each step divides what the larger unit left over. The remainder passes through a String
        // but keeps its value. Example: 90,061,000 ms gives "P1DT1H1M1S".
        pDivider = 31536000000L; // 1 année (365 jours)
        long pYears = pInterval / pDivider;
        pStr = formatUnit(pYears, "Y");
        pDuration += pStr;
        pRemainder = pInterval % pDivider + "";

        pDivider = 2628000000L; // 1 mois (1/12 d'année)
        long pMonths = Long.parseLong(pRemainder) / pDivider;
        pStr = formatUnit(pMonths, "M");
        pDuration += pStr;
        pRemainder = Long.parseLong(pRemainder) % pDivider + "";

        pDivider = 86400000L; // 1 jour
        long pDays = Long.parseLong(pRemainder) / pDivider;
        pStr = formatUnit(pDays, "D");
        pDuration += pStr;
        pRemainder = Long.parseLong(pRemainder) % pDivider + "";

        pDivider = 3600000L; // 1 heure
        long pHours = Long.parseLong(pRemainder) / pDivider;
        pStr = formatUnit(pHours, "H");
        pTime += pStr;
        pRemainder = Long.parseLong(pRemainder) % pDivider + "";

        pDivider = 60000L; // 1 minute
        long pMin = Long.parseLong(pRemainder) / pDivider;
        // "M" appears twice: before the "T" it means months, after it minutes.
        pStr = formatUnit(pMin, "M");
        pTime += pStr;
        pRemainder = Long.parseLong(pRemainder) % pDivider + "";

        pDivider = 1000L; // 1 seconde
        long pSeconds = Long.parseLong(pRemainder) / pDivider;
        pStr = formatUnit(pSeconds, "S");
        pTime += pStr;

        // Zero units are omitted and milliseconds below one second are dropped, but "T" is always
        // written: 86,400,000 gives "P1DT" and 0 gives "PT".
        pRet = pSign + "P";
        pRet += pDuration;
        pRet += "T";
        pRet += pTime;
        return pRet;

    }

    /**
     * Donne le label avec la valeur pour le label
     *
     * @param pVal valeur
     * @param pUnit label
     * @return renvoie la valeur formattée
     */
    private static String formatUnit(long pVal, String pUnit)
    {
        String pRet = "";
        // Only positive values produce text, so zero units vanish from the output.
        if (pVal > 0)
        {
            pRet = pVal + pUnit;
        }
        return pRet;
    }

    /**
     * Convertit une durée en chaine traduite (24 y 4 M 12 d 11 h 5 min 3 sec)
     *
     * @param pInterval temps à convertir (millisecondes)
     * @return temps en années, mois, jours, heures, minutes, secondes
     */
    public static String formatDurationLocalized(long pInterval)
    {
        long pDivider;
        String pRemainder;
        String pStr = "";
        String pRet = "";
        String pMin = "";
        String pHours = "";
        String pDays = "";
        String pSec = "";
        // Labels are read from application resources on every call, so
        // BaseApplication.getInstance() must be available. The unit strings are the plural forms
        // and the label strings the singular ones.
        final String pUnitSeconds = BaseApplication.getInstance().getString(ResourceIds.seconds);
        final String pUnitMinutes = BaseApplication.getInstance().getString(ResourceIds.minutes);
        final String pUnitHours = BaseApplication.getInstance().getString(ResourceIds.hours);
        final String pUnitDays = BaseApplication.getInstance().getString(ResourceIds.days);
        final String pUnitMonths = BaseApplication.getInstance().getString(ResourceIds.months);
        final String pUnitYears = BaseApplication.getInstance().getString(ResourceIds.years);
        final String pLabelSeconds = BaseApplication.getInstance().getString(ResourceIds.second);
        final String pLabelMinutes = BaseApplication.getInstance().getString(ResourceIds.minute);
        final String pLabelHours = BaseApplication.getInstance().getString(ResourceIds.hour);
        final String pLabelDays = BaseApplication.getInstance().getString(ResourceIds.day);
        final String pLabelMonths = BaseApplication.getInstance().getString(ResourceIds.month);
        final String pLabelYears = BaseApplication.getInstance().getString(ResourceIds.year);

        String pSign = "";
        if (pInterval < 0)
        {
            pInterval = Math.abs(pInterval);
            pSign = "-";
        }
        // Uses the same fixed units as formatIsoDuration. Each part ends with a space, so
        // 90,061,000 ms gives four parts with singular labels, each followed by a space, and 0
        // gives an empty string.
        pDivider = 31536000000L; // 1 année (365 jours)
        long pYears = pInterval / pDivider;
        pStr = formatCount(pYears, pUnitYears, pLabelYears);
        pRet += pStr;
        pRemainder = pInterval % pDivider + "";

        pDivider = 2628000000L; // 1 mois (1/12 d'année)
        long pMs = Long.parseLong(pRemainder) / pDivider;
        pStr = formatCount(pMs, pUnitMonths, pLabelMonths);
        pRet += pStr;
        pRemainder = Long.parseLong(pRemainder) % pDivider + "";

        pDivider = 86400000L; // 1 jour
        long pDs = Long.parseLong(pRemainder) / pDivider;
        pStr = formatCount(pDs, pUnitDays, pLabelDays);
        pDays += pStr;
        pRemainder = Long.parseLong(pRemainder) % pDivider + "";


        pDivider = 3600000L; // 1 heure
        long pHs = Long.parseLong(pRemainder) / pDivider;
        pStr = formatCount(pHs, pUnitHours, pLabelHours);
        pHours += pStr;
        pRemainder = Long.parseLong(pRemainder) % pDivider + "";

        pDivider = 60000L; // 1 minute
        long pMins = Long.parseLong(pRemainder) / pDivider;
        pStr = formatCount(pMins, pUnitMinutes, pLabelMinutes);
        pMin += pStr;
        pRemainder = Long.parseLong(pRemainder) % pDivider + "";


        pDivider = 1000L; // 1 seconde
        long pSecs = Long.parseLong(pRemainder) / pDivider;
        pStr = formatCount(pSecs, pUnitSeconds, pLabelSeconds);
        pSec += pStr;

        // The minus sign sits directly before the first number, with no space.
        return pSign + pRet + pDays + pHours + pMin + pSec;

    }

    /**
     * Donne la valeur suivie du libellé pluriel si |n| est supérieur à 1, du libellé singulier si |n| vaut 1, sinon une chaine vide
     *
     * @param n valeur
     * @param pPlural libellé pluriel
     * @param pSingular libellé singulier
     * @return chaine formattée
     */
    private static String formatCount(final long n, final String pPlural, final String pSingular)
    {
        String pRet = "";
        // The absolute value picks singular or plural, so -1 also uses the singular label; zero
        // gives an empty string.
        long pCount = Math.abs(n);
        if (pCount > 1)
        {
            pRet = n + " " + pPlural + " ";
        } else if (pCount == 1)
        {
            pRet = n + " " + pSingular + " ";
        }
        return pRet;
    }

    /**
     * Remplace la valeur du pattern dans le bon format selon la locale
     *
     * @param pPattern pattern du format de date
     * @return chaine avec le pattern remplacé
     */
    public static String localizedPattern(final String pPattern)
    {

        final Locale pLoc = Locale.getDefault();
        String pCountry = pLoc.getCountry().toUpperCase();
        final String pLang = pLoc.getLanguage().toUpperCase();
        // Only fr-FR selects French patterns; fr-CA, fr-BE and every other locale fall back to the
        // English set.
        final boolean pIsFr = ((pCountry.compareTo("FR") == 0) && (pLang.compareTo("FR") == 0));
        String pRet;
        if (pIsFr)
        {
            pRet = frenchPattern(pPattern);

        } else
        {
            pRet = englishPattern(pPattern);
        }
        return pRet;
    }

    /**
     * Donne le pattern pour les options canoniques de format (g, G, t, T, f, F, d, D)
     *
     * @param pPattern option de format
     * @return pattern correspondant, chaine vide si inconnu
     */
    private static String englishPattern(final String pPattern)
    {
        String pRet = "";
        // pPattern must not be null. Options are case-sensitive single letters, and anything else
        // returns an empty string.
        if (pPattern.compareTo("d") == 0)
        {
            pRet = shortDatePattern;
        } else if (pPattern.compareTo("D") == 0)
        {
            pRet = longDatePattern;
        } else if (pPattern.compareTo("f") == 0)
        {
            pRet = longDateTime12;
        } else if (pPattern.compareTo("F") == 0)
        {
            pRet = longDateTimeSeconds12;
        } else if (pPattern.compareTo("t") == 0)
        {
            pRet = shortTime12;
        } else if (pPattern.compareTo("T") == 0)
        {
            pRet = longTime12;
        } else if (pPattern.compareTo("g") == 0)
        {
            pRet = shortDateTime12;
        } else if (pPattern.compareTo("G") == 0)
        {
            pRet = shortDateTimeSeconds12;
        }
        return pRet;
    }

    private static String frenchPattern(final String pPattern)
    {
        String pRet = "";
        if (pPattern.compareTo("d") == 0)
        {
            pRet = shortDateFr;
        } else if (pPattern.compareTo("D") == 0)
        {
            pRet = longDateFr;
        } else if (pPattern.compareTo("f") == 0)
        {
            pRet = longDateTime24Fr;
        } else if (pPattern.compareTo("F") == 0)
        {
            pRet = longDateTimeSeconds24Fr;
        } else if (pPattern.compareTo("t") == 0)
        {
            pRet = shortTime24;
        } else if (pPattern.compareTo("T") == 0)
        {
            pRet = longTime24;
        } else if (pPattern.compareTo("g") == 0)
        {
            pRet = shortDateTime24Fr;
        } else if (pPattern.compareTo("G") == 0)
        {
            pRet = shortDateTimeSeconds24Fr;
        }
        return pRet;

    }

    /**
     * Donne une chaine date sous format court MM/dd/yy (en-US) ou dd/MM/yy (12/31/14 / 31/12/14)
     *
     * @param pDate date
     * @return date formattée
     */
    public static String formatShortDate(final Date pDate)
    {
        if (pDate == null)
        {
            return "";
        } else
        {
            SimpleDateFormat ret;
            final Locale pLoc = Locale.getDefault();
            String pCountry = pLoc.getCountry().toUpperCase();
            final String pLang = pLoc.getLanguage().toUpperCase();

            final boolean pIsUs = ((pLang.compareTo("EN") == 0) && (pCountry.compareTo("US") == 0));
            // Both candidate formats carry a UTC zone, so near midnight the printed date can
            // differ from the local one. For example, 00:30 local at UTC+2 prints the previous
            // day.
            if (pIsUs)
            {
                ret = dateSlashMdyYy;
            } else
            {
                ret = dateSlashYy;
            }

            return ret.format(pDate);

        }
    }

    /**
     * Donne une chaine date sous format court avec date et heure dd/MM/yy HH:mm
     *
     * @param pDate date
     * @return date formattée
     */
    public static String formatDateTimeYy(final Date pDate)
    {
        if (pDate == null)
        {
            return "";
        } else
        {
            // Always day-first, whatever the locale.
            return dateTimeSlashDmyYy.format(pDate);
        }
    }

    /**
     * Donne une chaine heure sous format court HH:mm
     *
     * @param pDate date
     * @return date formattée
     */
    public static String formatShortTime(final Date pDate)
    {
        if (pDate == null)
        {
            return "";
        } else
        {
            return timeShort24Utc.format(pDate);
        }
    }

    /**
     * Convertit une heure au format ISO, au 1er janvier 1970, dans le fuseau local courant
     *
     * @param pDate date
     * @return date formattée
     */
    public static String formatTimeLocal(final Date pDate)
    {
        if (pDate == null)
        {
            return "";
        } else
        {
            // In this pattern the digits, dashes and ".000" are literal text. The output therefore
            // always reads 1 January 1970 with zero seconds and milliseconds; only HH, mm and the
            // Z offset vary.
            final SimpleDateFormat sdf = new SimpleDateFormat("1970-01-01'T'HH:mm:00.000Z", Locale.getDefault());

            // The zone is fixed at the offset in force now, not at pDate. Example: at UTC+2, 08:15
            // UTC prints "1970-01-01T10:15:00.000+0200", a 28-character string that parseTimeOfDay
            // reads with isoDateTimeMillisOffset.
            final SimpleTimeZone utcTimeZone = localTimeZone();
            sdf.setTimeZone(utcTimeZone);
            return sdf.format(pDate);
        }
    }

    /**
     * Convertit une date au format ISO dans le fuseau local
     *
     * @param pDate date
     * @return date formattée
     */
    public static String formatIsoLocal(final Date pDate)
    {
        if (pDate == null)
        {
            return "";
        } else
        {
            // ".000" is literal, so milliseconds are always written as zero. Z writes the default
            // zone's offset for that date, such as +0100.
            final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.000Z", Locale.getDefault());
            return sdf.format(pDate);
        }
    }

    /**
     * Convertit une date au format ISO UTC
     *
     * @param pDate date à convertir
     * @return date formattée
     */
    public static String formatIsoUtc(final Date pDate)
    {
        if (pDate == null)
        {
            return "";
        } else
        {
            final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.000Z", Locale.getDefault());

            // With UTC the offset is written as +0000.
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            return sdf.format(pDate);
        }
    }

    /**
     * Donne un fuseau fixe ayant le décalage courant du fuseau local
     *
     * @return fuseau
     */
    public static SimpleTimeZone localTimeZone()
    {
        // The offset is sampled at the current instant and includes any daylight saving then in
        // effect. The SimpleTimeZone has no transition rules, so it applies that same offset to
        // every date.
        final long tsLong = System.currentTimeMillis();
        final TimeZone localTmezone = TimeZone.getDefault();
        final int utcOffset = localTmezone.getOffset(tsLong);
        return new SimpleTimeZone(utcOffset, "local");
    }


    /**
     * Récupère la date et l'heure selon la locale
     *
     * @param pStr formattée avec le pattern d'entrée
     * @return date avec l'heure
     */
    public static Date parseDate(final String pStr)
    {
        return DateUtils.parseIsoOrLocalDate(pStr);
    }

    /**
     * @param pBaseDate date de départ (maintenant si null)
     * @param pStr intervalle selon le lapse  (i.e. 1d:+1 jour, 2w:+2 semaine, 3m: +3 mois, 4y: +4 an, -1d:-1jour, -2w:-2semaines, -3m: -3 mois, 4y: -4 an
     * @return date, null si l'intervalle n'est pas reconnu
     */
    public static Date addPeriod(final Date pBaseDate, final String pStr)
    {
        final Calendar rightNow = Calendar.getInstance();

        // With a null base the period is added to the current time.
        if (pBaseDate != null)
        {
            rightNow.setTime(pBaseDate);
        }

        // pStr must not be null, since isRelativeSpec calls endsWith on it.
        if (!DateUtils.isRelativeSpec(pStr))
        {
            return null;
        }

        // The last character is the unit, and everything before it must be a signed integer, e.g.
        // "-3m" adds -3 months. A non-numeric prefix such as "xd", or a bare "d", makes
        // Integer.parseInt throw NumberFormatException, which is not caught here. Month and year
        // steps clamp the day, so 31 Jan with "1m" gives the end of February.
        char d = pStr.charAt(pStr.length() - 1);
        final String pVal = pStr.substring(0, pStr.length() - 1);
        final int pInterval = Integer.parseInt(pVal);
        if (d == 'd')
        {
            rightNow.add(Calendar.DAY_OF_YEAR, pInterval);
        } else if (d == 'w')
        {
            rightNow.add(Calendar.WEEK_OF_YEAR, pInterval);
        } else if (d == 'm')
        {
            rightNow.add(Calendar.MONTH, pInterval);
        } else if (d == 'y')
        {
            rightNow.add(Calendar.YEAR, pInterval);
        }
        return rightNow.getTime();
    }

    /**
     * Donne une valeur épochale (millisecondes) à partir d'une chaine date et de son pattern
     *
     * @param pStr    date à parser
     * @param pLocale pattern de la date
     * @return date au format date epoch, 0 si vide ou invalide
     */
    public static long parseToMillis(final String pStr, final String pLocale)
    {
        // Returns 0 both for empty input and for a failed parse, so these cannot be told apart
        // from the epoch itself. pLocale is a SimpleDateFormat pattern, and a malformed one throws
        // IllegalArgumentException from the constructor.
        long ret = 0;
        if (!TextUtils.isEmpty(pStr))
        {
            try
            {
                final SimpleDateFormat df = new SimpleDateFormat(pLocale);
                ret = df.parse(pStr).getTime();
            } catch (final ParseException pEx)
            {
                pEx.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Parse l'heure au format court HH:mm
     *
     * @param pTime chaine de l'heure
     * @return date, null si invalide
     */
    public static Date parseShortTime(final String pTime)
    {
        if (pTime != null)
        {
            // An empty string fails to parse and also gives null.
            try
            {
                return timeShort24Utc.parse(pTime);
            } catch (final ParseException pE)
            {
                return null;
            }
        } else
        {
            return null;
        }
    }

    /**
     * Parse une heure selon la longueur de la chaine. Si rawTimeWasInUtc, l'heure lue en UTC est replacée à la même heure
     * locale le 1er janvier 1970.
     */
    public static Date parseTimeOfDay(final String pTime, boolean rawTimeWasInUtc)
    {
        if (!TextUtils.isEmpty(pTime))
        {
            Date pRet = null;

            // Length selects how the time is completed on 1 January 1970. 5 ("HH:mm") gets ":00Z"
            // appended, read as UTC when rawTimeWasInUtc, else in the local zone; 8 ("HH:mm:ss") gets "Z" and 12 ("HH:mm:ss.SSS") "+0000". 20 and
            // 25 are full ISO strings ending in a literal Z or a colon offset. Any other length is
            // parsed as is with isoDateTimeMillisOffset.
            final int pLength = pTime.length();
            SimpleDateFormat oTimeParser = isoDateTimeMillisOffset;
            try
            {
                String pAd;
                switch (pLength)
                {
                    case 5:
                        pAd = "1970-01-01T" + pTime + ":00Z";
                        oTimeParser = rawTimeWasInUtc ? isoDateTimeLocal : isoDateTimeZ;
                        break;
                    case 8:
                        pAd = "1970-01-01T" + pTime + "Z";
                        oTimeParser = isoDateTimeLocal;
                        break;
                    case 12:
                        pAd = "1970-01-01T" + pTime + "+0000";
                        break;
                    case 20:
                        pAd = pTime;
                        oTimeParser = isoDateTimeZ;
                        break;
                    case 25:
                        pAd = pTime;
                        oTimeParser = isoDateTimeLocal;
                        break;

                    default:
                        pAd = pTime;
                        oTimeParser = DateUtils.isoDateTimeMillisOffset;
                        break;
                }
                pRet = oTimeParser.parse(pAd);

                if (pRet != null)
                {
                    // Keeps only the hour and minute read in UTC and rebuilds them as the same
                    // wall-clock time in the local zone on 1 January 1970, dropping seconds and
                    // milliseconds. Example: 14:30 UTC becomes 14:30 local whatever the offset.
                    if (rawTimeWasInUtc)
                    {
                        TimeZone utcZone = TimeZone.getTimeZone("UTC");
                        final Calendar locCal = Calendar.getInstance(utcZone);
                        locCal.setTime(pRet);

                        // now put it back in local zone, but at the same time of day we parsed
                        final Calendar result = Calendar.getInstance();
                        // clear() discards the current time taken by getInstance, so only the
                        // fields set below define the result.
                        result.clear();
                        int hour = locCal.get(Calendar.HOUR_OF_DAY);
                        int minute = locCal.get(Calendar.MINUTE);
                        result.set(Calendar.HOUR_OF_DAY, hour);
                        result.set(Calendar.MINUTE, minute);
                        result.set(Calendar.SECOND, 0);
                        result.set(Calendar.MILLISECOND, 0);
                        result.set(Calendar.YEAR, 1970);
                        result.set(Calendar.MONTH, Calendar.JANUARY);
                        result.set(Calendar.DAY_OF_MONTH, 1);
                        pRet = result.getTime();
                    }
                }
            } catch (final ParseException pEx)
            {
                CrashLogger.getInstance().logInfo("parseTimeMultiFormat", "Erreur de parsing de l'heure : " + pTime);
                return null;
            }

            return pRet;
        }
        return null;
    }

    /**
     * Parse the given date, which might be: 1) ISO+offset 2) in US or EU format (mm/dd or dd/mm), depending on the locale
     *
     * If a user has used a different locale, this might not work.
     *
     * @param pDateStr date à convertir en date iso locale+offset
     * @return date
     */
    public static Date parseIsoOrLocalDate(final String pDateStr)
    {
        Date pRet = null;
        if (!TextUtils.isEmpty(pDateStr))
        {
            try
            {
                // The strict 28-character ISO form with milliseconds and offset is tried first;
                // any ParseException sends the string to the locale-based parsers. Null or empty
                // input gives null.
                pRet = parseStrict(pDateStr, isoDateTimeMillisOffset);
            } catch (final ParseException pEx)
            {
                pRet = parseLocaleDate(pDateStr);
            }
        }
        return pRet;
    }

    /**
     * Parse the given date, which might be: 1) in US or EU format (mm/dd,dd/mm) long and short format 2) depends of country
     *
     * @param pDateStr chaine de la date à parser
     * @return date de la chaine
     */
    public static Date parseLocaleDate(final String pDateStr)
    {
        Date pRet = null;
        if (TextUtils.isEmpty(pDateStr))
        {
            return pRet;
        }

        final Locale pLoc = Locale.getDefault();
        String pCountry = pLoc.getCountry().toUpperCase();
        final String pLang = pLoc.getLanguage().toUpperCase();

        final boolean pIsUs = ((pLang.compareTo("EN") == 0) && (pCountry.compareTo("US") == 0));
        if (pIsUs)
        {
            pRet = parseUsDate(pDateStr);
        } else
        {
            pRet = parseFrDate(pDateStr);
        }
        return pRet;
    }

    /**
     * Parse la chaine de façon stricte (non lenient) avec le format donné
     *
     * @param pS chaine à parser
     * @param pSdf format
     * @return date
     */
    private static Date parseStrict(final String pS, final SimpleDateFormat pSdf) throws ParseException
    {
        // The non-lenient setting stays on the passed instance, which in this class is always one
        // of the shared static formats, so later users of that format also parse strictly. Strict
        // parsing rejects out-of-range fields such as month 13 or 30 February.
        pSdf.setLenient(false);

        return pSdf.parse(pS);
    }

    /**
     * Parse the given date, which might be: in US format (MM/dd) long and short format, or ISO
     *
     * @param pDateStr chaine à parser
     * @return date de la chaine
     */
    public static Date parseUsDate(final String pDateStr)
    {
        int pLen = 0;
        List<SimpleDateFormat> oParsers = null;
        SimpleDateFormat oParser = null;
        // pDateStr must not be null. Length alone picks the candidate formats: 8 is "MM/dd/yy", 14
        // "MM/dd/yy HH:mm", 16 "MM/dd/yyyy HH:mm", and 19 adds seconds.
        pLen = pDateStr.length();
        try
        {
            switch (pLen)
            {
                case 8:
                {
                    // The separator is the first of "/", "-", "." found after position 0; with
                    // none of them the spaced form is used. Two-digit years are resolved by
                    // SimpleDateFormat's century window.
                    if (pDateStr.indexOf("/") > 0)
                    {
                        oParser = dateSlashMdyYy;
                    } else if (pDateStr.indexOf("-") > 0)
                    {
                        oParser = dateDashMdyYy;
                    } else if (pDateStr.indexOf(".") > 0)
                    {
                        oParser = dateDotMdyYy;
                    } else
                    {
                        oParser = dateSpacedMdyYy;
                    }
                    return parseStrict(pDateStr, oParser);
                }
                case 13:
                    oParser = compactDateTime;
                    break;
                case 14:
                    oParser = dateTimeSlashMdyYy;
                    break;
                case 10:
                    if (pDateStr.indexOf("/") > 0)
                    {
                        // Month-first is tried before year-first. With strict parsing "2020/01/31"
                        // fails as MM/dd/yyyy and is then read as yyyy/MM/dd.
                        oParsers = Arrays.asList(
                                dateSlashMdy,
                                dateSlashYmd
                        );
                    } else if (pDateStr.indexOf("-") > 0)
                    {
                        oParsers = Arrays.asList(
                                dateDashMdy,
                                dateDashYmd
                        );
                    } else if (pDateStr.indexOf(".") > 0)
                    {
                        oParsers = Arrays.asList(
                                dateDotMdy,
                                dateDotYmd
                        );
                    } else
                    {
                        oParsers = Arrays.asList(
                                dateSpacedMdy,
                                dateSpacedYmd
                        );
                    }
                    return parseWithFormats(pDateStr, oParsers);
                case 5:
                    // A five-character string is taken as a time of day only.
                    return parseTime(pDateStr);
                case 16:
                    oParsers = Arrays.asList(
                            dateTimeSlashMdy,
                            dateTimeDashMdy,
                            dateTimeSlashYmd,
                            dateTimeDashYmd

                    );
                    return parseWithFormats(pDateStr, oParsers);
                case 19:

                    oParsers = Arrays.asList(
                            dateTimeSlashMdySeconds,
                            dateTimeDashMdySeconds,
                            dateTimeSlashYmdSeconds,
                            dateTimeDashYmdSeconds
                    );
                    return parseWithFormats(pDateStr, oParsers);
                case 20:
                case 23:
                case 24:
                case 25:
                    // Lengths 20, 23, 24 and 25 are the ISO forms handled by parseIsoDate.
                    return parseIsoDate(pDateStr);
                default:
                    oParser = isoDateTimeMillisOffset;
            }
            return parseStrict(pDateStr, oParser);
        } catch (final ParseException pEx)
        {
            // Only a ParseException from parseStrict reaches here, because parseTime and
            // parseWithFormats return null instead of throwing. Either way the caller gets null.
            CrashLogger.getInstance().logInfo("DateTimeExtension", "multiFormat-Erreur de parsing de la date FR: " + pDateStr);
        }
        return null;
    }

    /**
     * Parse une date au format européen (dd/MM) long ou court, ou ISO
     *
     * @param pDateStr date au format local
     * @return date de la chaine
     */
    public static Date parseFrDate(final String pDateStr)
    {
        SimpleDateFormat oParser = null;
        List<SimpleDateFormat> oParsers = null;
        // pDateStr must not be null. The length dispatch mirrors parseUsDate but is day-first: 8
        // is "dd/MM/yy", 14 "dd/MM/yy HH:mm", 16 "dd/MM/yyyy HH:mm".
        int pLen = pDateStr.length();
        try
        {

            switch (pLen)
            {
                case 5:
                    return parseTime(pDateStr);
                case 8:
                {
                    if (pDateStr.indexOf("/") > 0)
                    {
                        oParser = dateSlashYy;
                    } else if (pDateStr.indexOf("-") > 0)
                    {
                        oParser = dateDashYy;
                    } else if (pDateStr.indexOf(".") > 0)
                    {
                        oParser = dateDotYy;
                    } else
                    {
                        oParser = dateSpacedDmyYy;
                    }
                    return parseStrict(pDateStr, oParser);
                }
                case 13:
                    oParser = compactDateTime;
                    break;
                case 14:
                    oParser = dateTimeSlashDmyYy;
                    break;
                case 10:
                    if (pDateStr.indexOf("/") > 0)
                    {
                        // Day-first is tried before year-first, as in parseUsDate.
                        oParsers = Arrays.asList(
                                dateSlashDmy,
                                dateSlashYmd
                        );
                    } else if (pDateStr.indexOf("-") > 0)
                    {
                        oParsers = Arrays.asList(
                                dateDashDmy,
                                dateDashYmd
                        );
                    } else if (pDateStr.indexOf(".") > 0)
                    {
                        oParsers = Arrays.asList(
                                dateDotDmy,
                                dateDotYmd
                        );
                    } else
                    {
                        oParsers = Arrays.asList(
                                dateSpacedDmy,
                                dateSpacedYmd
                        );
                    }
                    return parseWithFormats(pDateStr, oParsers);
                case 16:
                    oParsers = Arrays.asList(
                            dateTimeSlashDmy,
                            dateTimeDashDmy,
                            dateTimeSlashYmd,
                            dateTimeDashYmd

                    );
                    return parseWithFormats(pDateStr, oParsers);
                case 19:
                    oParsers = Arrays.asList(
                            dateTimeSlashDmySeconds,
                            dateTimeDashDmySeconds,
                            dateTimeSlashYmdSeconds,
                            dateTimeDashYmdSeconds
                    );
                    return parseWithFormats(pDateStr, oParsers);
                case 20:
                case 23:
                case 24:
                case 25:
                    return parseIsoDate(pDateStr);
                default:
                    oParser = isoDateTimeMillisOffset;
            }
            return parseStrict(pDateStr, oParser);
        } catch (final ParseException pEx)
        {
            CrashLogger.getInstance().logInfo("DateTimeExtension", "multiFormat-Erreur de parsing de la date FR: " + pDateStr);
        }
        return null;
    }


    /**
     * Essaie chaque format dans l'ordre et renvoie la première date obtenue, null sinon
     */
    private static Date parseWithFormats(final String pDateStr, final List<SimpleDateFormat> readersFormats)
    {
        Date pDate = null;
        // Order matters: the first format that parses strictly wins. Each format is switched to
        // non-lenient as a side effect. An empty list or no match gives null.
        for (final SimpleDateFormat formatter : readersFormats)
        {
            try
            {
                formatter.setLenient(false);
                pDate = formatter.parse(pDateStr);
                if (pDate != null)
                    break;
            } catch (final ParseException pE)
            {
                continue;
            }
        }
        return pDate;
    }

    /**
     * Donne une date à partir de la représentation ISO qui correspond à la longueur de la chaine
     *
     * @param pStr date à parser
     * @return date
     */
    private static Date parseIsoDate(final String pStr) throws ParseException
    {
        SimpleDateFormat oParser = null;
        final int pLength = pStr.length();
        // Lengths map to forms: 19 is "2020-01-31T10:00:00", 20 adds a literal Z, 23 adds ".SSS",
        // 24 has both, and 25 carries a "+01:00" offset. Other lengths return null rather than
        // throw.
        switch (pLength)
        {
            case 19:
                oParser = isoDateTime;
                break;
            case 20:
                oParser = isoDateTimeZ;
                break;
            case 23:
                oParser = isoDateTimeMillis;
                break;
            case 24:
                oParser = isoDateTimeMillisZ;
                break;
            case 25:
                oParser = isoDateTimeLocal;
                break;
            default:
                return null;
        }
        return parseStrict(pStr, oParser);
    }

    /**
     * Crée un format dans le fuseau UTC
     */
    private static final SimpleDateFormat createUtcFormat(final String p)
    {
        final SimpleDateFormat oSdf = new SimpleDateFormat(p);
        // A fixed zero offset named "UTC", so formats built here read and write UTC regardless of
        // the device zone.
        oSdf.setTimeZone(new SimpleTimeZone(0, "UTC"));
        return oSdf;
    }

    private static final SimpleDateFormat createUtcFormatSecondary(final String p)
    {
        // Same configuration as createUtcFormat.
        final SimpleDateFormat oSdf = new SimpleDateFormat(p);
        oSdf.setTimeZone(new SimpleTimeZone(0, "UTC"));
        return oSdf;
    }

    /**
     * Indique si la chaine se termine par une unité de période relative (d, w, m, y)
     *
     * @param pPeriod période relative
     * @return true/false
     */
    public static boolean isRelativeSpec(String pPeriod)
    {
        // Only the last character is checked, and case matters: "1D" is rejected, while "xd"
        // passes here and then fails in Integer.parseInt.
        return pPeriod.endsWith("d") || pPeriod.endsWith("w") || pPeriod.endsWith("m") || pPeriod.endsWith("y");
    }

    /**
     * Ramène une date à 00:00:00 dans le fuseau local
     *
     * @param value valeur (date avec l'heure)
     * @return date fixée à 00:00:00
     */
    public static Date startOfDay(final Date value)
    {
        final Calendar cal = Calendar.getInstance();
        cal.setTime(value);
        // Uses the default zone, so the result is local midnight, not UTC midnight.
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    /**
     * Donne la veille à 00:00:00
     *
     * @return date fixée à 00:00:00
     */
    public static Date startOfYesterday()
    {
        final Calendar pCal = Calendar.getInstance();
        pCal.set(Calendar.HOUR_OF_DAY, 0);
        pCal.set(Calendar.MINUTE, 0);
        pCal.set(Calendar.SECOND, 0);
        pCal.set(Calendar.MILLISECOND, 0);
        // The time fields are reset first and DATE is then stepped back one day, so month and year
        // boundaries roll over: on 1 March the result is the last day of February at 00:00.
        pCal.add(Calendar.DATE, -1);
        return pCal.getTime();
    }
}
