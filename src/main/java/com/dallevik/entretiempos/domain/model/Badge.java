/*
 * Describes a badge both as a fixed catalogue entry and as data from the server. BadgeType lists
 * every known badge with its numeric id, locked and unlocked drawables, and Spanish title and
 * description. A Badge either wraps a type directly or carries the server's id, name and
 * description and resolves its type from that id on first use. Callers set the enabled flag, and
 * copyBadgeData overwrites only the texts.
 */
package com.dallevik.entretiempos.domain.model;

import com.google.gson.annotations.SerializedName;
import com.dallevik.entretiempos.R;

import java.io.Serializable;

public class Badge implements Serializable {


    /**
     * Ids run from 1 to 26 with no repeats, so fromInteger finds at most one match.
     */
    public enum BadgeType {
        DESAFIANTE_PLATA (1, R.drawable.desafiador_de_plata_locked, R.drawable.desafiador_de_plata,
                "Desafiador de plata", "Jugaste 30 desafíos"),
        DESAFIANTE_ORO(2, R.drawable.desafiador_de_oro_locked, R.drawable.desafiador_de_oro,
                "Desafiador de oro", "Jugaste 100 desafíos"),
        CRONISTA_PLATA(3, R.drawable.cronista_de_plata_locked, R.drawable.cronista_de_plata,
                "Cronista de plata", "Jugaste 25 partidas sin oponentes en una semana"),
        CRONISTA_ORO(4, R.drawable.cronista_de_oro_locked, R.drawable.cronista_de_oro,
                "Cronista de oro", "Jugaste 50 partidas sin oponentes en una semana"),
        PERIODISTA_PLATA(5, R.drawable.periodista_de_plata_locked, R.drawable.periodista_de_plata,
                "Periodista de plata", "Jugaste 120 partidas sin oponentes"),
        PERIODISTA_ORO(6, R.drawable.periodista_de_oro_locked, R.drawable.periodista_de_oro,
                "Periodista de oro", "Jugaste 500 partidas sin oponentes"),
        EMPLEADO_SEMANA(7, R.drawable.empleado_de_la_semana_locked, R.drawable.empleado_de_la_semana,
                "Empleado de la semana", "Ingresaste al juego 10 veces en una semana"),
        ADICTO_COMP(8, R.drawable.adicto_a_la_competencia_locked, R.drawable.adicto_a_la_competencia,
                "Adicto a la competencia", "Jugaste 10 desafíos en un día"),
        EDITOR_PLATA(9, R.drawable.editor_de_plata_locked, R.drawable.editor_de_plata,
                "Editor de plata", "Ubicaste 200 titulares"),
        EDITOR_ORO(10, R.drawable.editor_de_oro_locked, R.drawable.editor_de_oro,
                "Editor de oro", "Ubicaste 500 titulares"),
        TRABAJADOR_INCANSABLE(11, R.drawable.trabajador_incansable_locked, R.drawable.trabajador_incansable,
                "Trabajador incansable", "Ubicaste 50 titulares en una semana"),
        OJO_HALCON(12, R.drawable.ojo_de_halcon_locked, R.drawable.ojo_de_halcon,
                "Ojo de halcón", "Ubicaste 20 titulares de forma consecutiva en una partida"),
        MEMORIOSO(13, R.drawable.funes_el_memorioso_locked, R.drawable.funes_el_memorioso,
                "Funes, el memorioso", "Ubicaste 50 titulares anteriores al año 1950"),
        INVICTO_PLATA(14, R.drawable.invicto_de_plata_locked, R.drawable.invicto_de_plata,
                "Invicto de plata", "Ganaste 5 desafíos de forma consecutiva"),
        INVICTO_ORO(15, R.drawable.invicto_de_oro_locked, R.drawable.invicto_de_oro,
                "Invicto de oro", "Ganaste 20 desafíos de forma consecutiva"),
        OCHENTOSO(16, R.drawable.ochentoso_locked, R.drawable.ochentoso,
                "Ochentoso", "Ubicaste 25 titulares de la década del 80"),
        NOVENTOSO(17, R.drawable.noventoso_locked, R.drawable.noventoso,
                "Noventoso", "Ubicaste 25 titulares de la década del 90"),
        REY_ACTUALIDAD(18, R.drawable.rey_de_la_actualidad_locked, R.drawable.rey_de_la_actualidad,
                "Rey de la actualidad", "Ubicaste 25 titulares posteriores al año 2000"),
        RECORD_PLATA(19, R.drawable.senor_record_de_plata_locked, R.drawable.senor_record_de_plata,
                "Señor record de plata", "Ganaste 5000 puntos en una partida"),
        RECORD_ORO(20, R.drawable.senor_record_de_oro_locked, R.drawable.senor_record_de_oro,
                "Señor record de oro", "Ganaste 20000 puntos en una partida"),
        BONUS(21, R.drawable.el_senor_de_los_bonus_locked, R.drawable.el_senor_de_los_bonus,
                "El señor de los bonus", "Ganaste multiplicadores en 5 partidas"),
        TOP10_LOKED(22, R.drawable.top10_locked, R.drawable.top10,
                "Alcanzaste uno de los 10 mejores puestos", "Alcanzaste uno de los 10 mejores puestos"),
        TOP100_LOKED(23, R.drawable.top100_locked, R.drawable.top100,
                "Alcanzaste uno de los 100 mejores puestos", "Alcanzaste uno de los 100 mejores puestos"),
        PAPELON(24, R.drawable.papelon_locked, R.drawable.papelon,
                "Perdiste antes de ubicar tres titulares", "Perdiste antes de ubicar tres titulares"),
        CEBOLLITA_SUBCAMPEON(25, R.drawable.cebollita_subcampeon_locked, R.drawable.cebollita_subcampeon,
                "Cebollita subcampeón", "Obtuviste el segundo puesto en 5 desafíos"),
        PROFETA(26, R.drawable.profeta_locked, R.drawable.profeta,
                "Profeta", "Invitaste a 50 amigos");

        /**
         * Matches the server's badge id, which Badge.getType uses to find the entry.
         */
        private Integer mId;

        private Integer mEnableResourceId;

        private Integer mDisableResourceId;

        private String mTitle;

        private String mDescription;


        /**
         * The argument order is id, locked drawable, unlocked drawable. Every entry passes its
         * _locked image second, so getDisableResourceId gives the locked image and
         * getEnableResourceId the unlocked one.
         */
        BadgeType (Integer id, Integer disableResourceId, Integer enableResourceId, String title, String description) {
            mId = id;
            mEnableResourceId = enableResourceId;
            mDisableResourceId = disableResourceId;
            mTitle = title;
            mDescription = description;
        }

        public Integer getId() {
            return mId;
        }

        public Integer getEnableResourceId() {
            return mEnableResourceId;
        }

        public Integer getDisableResourceId() {
            return mDisableResourceId;
        }

        public String getTitle() {
            return mTitle;
        }

        public String getDescription() {
            return mDescription;
        }

        /**
         * Linear search over values(). It returns null for an unknown id and for null, since
         * equals(null) is false. Example: 12 gives OJO_HALCON, and 27 gives null.
         */
        public static BadgeType fromInteger(Integer x) {
            for (BadgeType type : values()) {
                if (type.getId().equals(x)) {
                    return type;
                }
            }
            return null;
        }
    }

    /**
     * Set by the constructor or, when still null, lazily by getType from mId.
     */
    private BadgeType mBadgeType;

    @SerializedName( "id" )
    private Integer mId;

    @SerializedName( "name" )
    private String mName;

    @SerializedName( "description" )
    private String mDescription;

    /**
     * Starts false unless setEnable is called; it has no named JSON key.
     */
    private boolean mIsEnable;

    /**
     * Builds a catalogue badge: name and description come from the type, but mId stays null, so
     * getId returns null for badges made this way.
     */
    public Badge( BadgeType badgeType ) {
        this.mBadgeType = badgeType;
        this.mName = badgeType.getTitle();
        this.mDescription = badgeType.getDescription();
    }

    public String getName() {
        return mName;
    }

    public String getDescription() {
        return mDescription;
    }

    public Integer getId() {
        return mId;
    }

    /**
     * Caches the lookup. When mId is null or unknown, fromInteger returns null and the lookup
     * repeats on every call.
     */
    public BadgeType getType() {
        if ( mBadgeType == null ) {
            mBadgeType = BadgeType.fromInteger( mId );
        }
        return mBadgeType;
    }

    public boolean isEnable() {
        return mIsEnable;
    }

    public void setEnable( boolean isEnable ) {
        mIsEnable = isEnable;
    }

    /**
     * Only name and description are copied; type, id and enabled flag keep their values, so a
     * catalogue badge can take server texts and keep its drawables.
     */
    public void copyBadgeData( Badge newBadge ) {
        this.mDescription = newBadge.getDescription();
        this.mName = newBadge.getName();
    }
}
