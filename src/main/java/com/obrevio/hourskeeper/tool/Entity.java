/*
 * Holds lookup tables that the rest of the app reads by position. The currency signs and names
 * share one index, and the weekday tables run Sunday first, so a Calendar.DAY_OF_WEEK value minus
 * one indexes them. Chart colours are picked by position modulo their count. currencyIndex is the
 * only mutable value: a static shared by every screen that prints an amount with its sign. The two
 * helpers map a weekly pay day to the first day of its week and a Calendar weekday to its name.
 */
package com.obrevio.hourskeeper.tool;

import android.graphics.Color;

import java.util.Calendar;

/**
 * The app's fixed tables: currencies, month and weekday names, rounding options and chart
 * colours.
 */
public class Entity {
    /** Index into CURRENCY_SIGN / CURRENCY_NAME; 148 (US Dollar) until the user picks one. */
    public static int currencyIndex = 148;

    /**
     * Index i here and in CURRENCY_NAME must name the same currency. CurrencyAdapter counts its
     * rows by this array and reads names by the same position, so both arrays must keep the same
     * length. Inserting or removing an entry shifts what every later index means, currencyIndex
     * included.
     */
    public static final String[] CURRENCY_SIGN = {
            "د.إ", "؋", "L", "֏", "ƒ", "Kz", "$", "A$", "ƒ", "₼", "KM", "Bds$", "৳", "лв", ".د.ب",
            "FBu", "BD$", "B$", "Bs.", "R$", "B$", "Nu.", "P", "Br", "BZ$", "C$", "FC", "CHF", "$",
            "¥", "$", "₡", "CUC$", "$", "Esc", "Kč", "Fdj", "kr", "RD$", "دج", "E£", "Nfk", "Br",
            "€", "FJ$", "£", "£", "₾", "£", "₵", "£", "D", "FG", "Q", "G$", "HK$", "L", "kn", "G",
            "Ft", "Rp", "₪", "£", "₹", "ع.د", "﷼", "kr", "£", "J$", "JD", "¥", "KSh", "с", "៛",
            "CF", "₩", "₩", "KD", "CI$", "₸", "₭", "L£", "Rs", "L$", "L", "LD", "DH", "L", "Ar",
            "ден", "K", "₮", "MOP$", "UM", "UM", "₨", "Rf", "MK", "Mex$", "RM", "MT", "N$", "₦",
            "C$", "kr", "₨", "NZ$", "﷼", "B/.", "S/", "K", "₱", "₨", "zł", "₲", "﷼", "lei", "дин",
            "₽", "FRw", "﷼", "SI$", "₨", "£", "kr", "S$", "£", "Le", "Le", "Sh", "$", "£", "Db",
            "Db", "₡", "£", "E", "฿", "SM", "m", "DT", "T$", "₺", "TT$", "NT$", "TSh", "₴", "USh",
            "$", "$U", "soʻm", "Bs.S", "₫", "VT", "WS$", "FCFA", "EC$", "CFA", "₣", "﷼", "R", "ZK",
            "Z$"
    };

    /**
     * Listed alphabetically by the code in brackets, and CURRENCY_SIGN must keep the same order.
     * CurrencyAdapter shows each name after its sign.
     */
    public static final String[] CURRENCY_NAME = {
            "UAE Dirham (AED)", "Afghani (AFN)", "Lek (ALL)", "Armenian Dram (AMD)",
            "Netherlands Antillean Guilder (ANG)", "Kwanza (AOA)", "Argentine Peso (ARS)",
            "Australian Dollar (AUD)", "Aruban Florin (AWG)", "Azerbaijan Manat (AZN)",
            "Convertible Mark (BAM)", "Barbados Dollar (BBD)", "Taka (BDT)", "Bulgarian Lev (BGN)",
            "Bahraini Dinar (BHD)", "Burundi Franc (BIF)", "Bermudian Dollar (BMD)",
            "Brunei Dollar (BND)", "Boliviano (BOB)", "Brazilian Real (BRL)",
            "Bahamian Dollar (BSD)", "Ngultrum (BTN)", "Pula (BWP)", "Belarusian Ruble (BYN)",
            "Belize Dollar (BZD)", "Canadian Dollar (CAD)", "Congolese Franc (CDF)",
            "Swiss Franc (CHF)", "Chilean Peso (CLP)", "Yuan Renminbi (CNY)",
            "Colombian Peso (COP)", "Costa Rican Colon (CRC)", "Peso Convertible (CUC)",
            "Cuban Peso (CUP)", "Cabo Verde Escudo (CVE)", "Czech Koruna (CZK)",
            "Djibouti Franc (DJF)", "Danish Krone (DKK)", "Dominican Peso (DOP)",
            "Algerian Dinar (DZD)", "Egyptian Pound (EGP)", "Nakfa (ERN)", "Ethiopian Birr (ETB)",
            "Euro (EUR)", "Fiji Dollar (FJD)", "Falkland Islands Pound (FKP)",
            "Pound Sterling (GBP)", "Lari (GEL)", "Guernsey Pound (GGP)", "Ghana Cedi (GHS)",
            "Gibraltar Pound (GIP)", "Dalasi (GMD)", "Guinean Franc (GNF)", "Quetzal (GTQ)",
            "Guyana Dollar (GYD)", "Hong Kong Dollar (HKD)", "Lempira (HNL)", "Kuna (HRK)",
            "Gourde (HTG)", "Forint (HUF)", "Rupiah (IDR)", "New Israeli Sheqel (ILS)",
            "Manx Pound (IMP)", "Indian Rupee (INR)", "Iraqi Dinar (IQD)", "Iranian Rial (IRR)",
            "Iceland Krona (ISK)", "Jersey Pound (JEP)", "Jamaican Dollar (JMD)",
            "Jordanian Dinar (JOD)", "Yen (JPY)", "Kenyan Shilling (KES)", "Som (KGS)",
            "Riel (KHR)", "Comorian Franc (KMF)", "North Korean Won (KPW)", "Won (KRW)",
            "Kuwaiti Dinar (KWD)", "Cayman Islands Dollar (KYD)", "Tenge (KZT)", "Lao Kip (LAK)",
            "Lebanese Pound (LBP)", "Sri Lanka Rupee (LKR)", "Liberian Dollar (LRD)", "Loti (LSL)",
            "Libyan Dinar (LYD)", "Moroccan Dirham (MAD)", "Moldovan Leu (MDL)",
            "Malagasy Ariary (MGA)", "Denar (MKD)", "Kyat (MMK)", "Tugrik (MNT)", "Pataca (MOP)",
            "Ouguiya (old) (MRO)", "Ouguiya (MRU)", "Mauritius Rupee (MUR)", "Rufiyaa (MVR)",
            "Malawi Kwacha (MWK)", "Mexican Peso (MXN)", "Malaysian Ringgit (MYR)",
            "Mozambique Metical (MZN)", "Namibia Dollar (NAD)", "Naira (NGN)", "Cordoba Oro (NIO)",
            "Norwegian Krone (NOK)", "Nepalese Rupee (NPR)", "New Zealand Dollar (NZD)",
            "Rial Omani (OMR)", "Balboa (PAB)", "Sol (PEN)", "Kina (PGK)", "Philippine Peso (PHP)",
            "Pakistan Rupee (PKR)", "Zloty (PLN)", "Guarani (PYG)", "Qatari Rial (QAR)",
            "Romanian Leu (RON)", "Serbian Dinar (RSD)", "Russian Ruble (RUB)",
            "Rwanda Franc (RWF)", "Saudi Riyal (SAR)", "Solomon Islands Dollar (SBD)",
            "Seychelles Rupee (SCR)", "Sudanese Pound (SDG)", "Swedish Krona (SEK)",
            "Singapore Dollar (SGD)", "Saint Helena Pound (SHP)", "Leone (SLE)",
            "Leone (old) (SLL)", "Somali Shilling (SOS)", "Surinam Dollar (SRD)",
            "South Sudanese Pound (SSP)", "Dobra (old) (STD)", "Dobra (STN)",
            "El Salvador Colon (SVC)", "Syrian Pound (SYP)", "Lilangeni (SZL)", "Baht (THB)",
            "Somoni (TJS)", "Turkmenistan New Manat (TMT)", "Tunisian Dinar (TND)",
            "Pa'anga (TOP)", "Turkish Lira (TRY)", "Trinidad and Tobago Dollar (TTD)",
            "New Taiwan Dollar (TWD)", "Tanzanian Shilling (TZS)", "Hryvnia (UAH)",
            "Uganda Shilling (UGX)", "US Dollar (USD)", "Peso Uruguayo (UYU)",
            "Uzbekistan Sum (UZS)", "Bolívar Soberano (VES)", "Dong (VND)", "Vatu (VUV)",
            "Tala (WST)", "CFA Franc BEAC (XAF)", "East Caribbean Dollar (XCD)",
            "CFA Franc BCEAO (XOF)", "CFP Franc (XPF)", "Yemeni Rial (YER)", "Rand (ZAR)",
            "Zambian Kwacha (ZMW)", "Zimbabwe Dollar (ZWL)"
    };

    /**
     * January is at index 0, matching Calendar.MONTH values, so a month taken from a Calendar
     * indexes this array directly.
     */
    public static final String[] monthArray = {"January", "February", "March", "April", "May", "June",
            "July", "August", "September", "October", "November", "December"};

    /** Full weekday names, Sunday first. */
    public static final String[] weekDay = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday",
            "Friday", "Saturday"};

    /** Calendar header labels, Sunday first. */
    public static final String[] calendar_weekday = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};

    /**
     * dayOfWeek[i] equals i + 1, in the same Sunday-first order as weekDay and calendar_weekday,
     * so one loop index serves all three arrays.
     */
    public static final int[] dayOfWeek = {Calendar.SUNDAY, Calendar.MONDAY, Calendar.TUESDAY,
            Calendar.WEDNESDAY, Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY};

    /** The same strings, in the same order, as R.array.time_round_to. */
    public static final String[] timeRoundArray = {"None", "Nearest minute", "Up to 5 minutes",
            "Down to 5 minutes", "Up to 10 minutes", "Down to 10 minutes", "Up to 15 minutes",
            "Down to 15 minutes", "Up to 30 minutes", "Down to 30 minutes", "Up to the hour",
            "Down to the hour"};

    /**
     * ReportsAdapter picks the colour at position % length, so with ten colours the eleventh
     * client reuses the first colour.
     */
    public static final int[] chartColor = {Color.rgb(66, 133, 244), Color.rgb(234, 67, 53),
            Color.rgb(251, 188, 5), Color.rgb(52, 168, 83), Color.rgb(171, 71, 188),
            Color.rgb(0, 172, 193), Color.rgb(255, 112, 67), Color.rgb(158, 157, 36),
            Color.rgb(92, 107, 192), Color.rgb(240, 98, 146)};

    /**
     * A weekly pay period ends on the weekday payPeriodNum (Calendar.SUNDAY..SATURDAY); its
     * week starts on the day after.
     */
    public static int getFirstWeelDay(int payPeriodNum) {
        // Calendar numbers SUNDAY 1 to SATURDAY 7, so the modulo wraps only Saturday. SATURDAY (7)
        // gives 0 + 1, which is SUNDAY, and FRIDAY (6) gives 7, which is SATURDAY.
        return payPeriodNum % 7 + 1;
    }

    /** The full name of a Calendar.DAY_OF_WEEK value. */
    public static String weekdayStr(int dayOfWeek) {
        // Calendar.SUNDAY is 1, so subtracting one gives index 0, "Sunday"; any value outside 1 to
        // 7 throws ArrayIndexOutOfBoundsException.
        return weekDay[dayOfWeek - 1];
    }
}
