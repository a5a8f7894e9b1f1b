package com.dallevik.entretiempos.util.helper;

/**
 * Nombres de los meses para las tarjetas.
 */
public class MonthHelper {

    private static final String[] MONTHS = {"Enero", "Febrero", "Marzo", "Abril", "Mayo", "Junio", "Julio",
            "Agosto", "Septiembre", "Octubre", "Noviembre", "Diciembre"};

    /**
     * @param month mes contado desde 0 (Calendar.MONTH)
     */
    public static String getMonth(int month) {
        return MONTHS[month];
    }
}
