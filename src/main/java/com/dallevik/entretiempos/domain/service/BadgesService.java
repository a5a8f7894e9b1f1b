/*
 * Builds the full catalogue of badges keyed by badge type id and marks as enabled the ones a user
 * has earned. getAllBadges fills a map held in a field with a new Badge per type. getCurrentBadges
 * takes that map, copies each achievement's badge data onto the matching entry and returns the
 * values as a list. Because the map is a field, both methods share it, and each getAllBadges call
 * replaces every entry with a fresh Badge while returning the same map instance.
 */
package com.dallevik.entretiempos.domain.service;

import com.dallevik.entretiempos.domain.model.Achievement;
import com.dallevik.entretiempos.domain.model.Badge;
import com.dallevik.entretiempos.domain.model.Badge.BadgeType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BadgesService {

    /**
     * Shared between calls; getCurrentBadges changes the Badge objects held here in place rather
     * than building new ones.
     */
    private HashMap<Integer, Badge> mBadgesDisable = new HashMap<Integer, Badge>();

    /**
     * Puts 26 entries, one per listed type, keyed by getId(). Entries already under those keys are
     * overwritten with new objects, so state set on the old objects by an earlier getCurrentBadges
     * can no longer be reached through the map. If two types shared an id, only the later put
     * would remain.
     */
    public HashMap<Integer, Badge> getAllBadges() {
        mBadgesDisable.put(BadgeType.DESAFIANTE_PLATA.getId(), new Badge(BadgeType.DESAFIANTE_PLATA));
        mBadgesDisable.put(BadgeType.DESAFIANTE_ORO.getId(), new Badge(BadgeType.DESAFIANTE_ORO));
        mBadgesDisable.put(BadgeType.CRONISTA_PLATA.getId(), new Badge(BadgeType.CRONISTA_PLATA));
        mBadgesDisable.put(BadgeType.CRONISTA_ORO.getId(), new Badge(BadgeType.CRONISTA_ORO));
        mBadgesDisable.put(BadgeType.PERIODISTA_PLATA.getId(), new Badge(BadgeType.PERIODISTA_PLATA));
        mBadgesDisable.put(BadgeType.PERIODISTA_ORO.getId(), new Badge(BadgeType.PERIODISTA_ORO));
        mBadgesDisable.put(BadgeType.EMPLEADO_SEMANA.getId(), new Badge(BadgeType.EMPLEADO_SEMANA));
        mBadgesDisable.put(BadgeType.ADICTO_COMP.getId(), new Badge(BadgeType.ADICTO_COMP));
        mBadgesDisable.put(BadgeType.EDITOR_PLATA.getId(), new Badge(BadgeType.EDITOR_PLATA));
        mBadgesDisable.put(BadgeType.EDITOR_ORO.getId(), new Badge(BadgeType.EDITOR_ORO));
        mBadgesDisable.put(BadgeType.TRABAJADOR_INCANSABLE.getId(), new Badge(BadgeType.TRABAJADOR_INCANSABLE));
        mBadgesDisable.put(BadgeType.OJO_HALCON.getId(), new Badge(BadgeType.OJO_HALCON));
        mBadgesDisable.put(BadgeType.MEMORIOSO.getId(), new Badge(BadgeType.MEMORIOSO));
        mBadgesDisable.put(BadgeType.INVICTO_PLATA.getId(), new Badge(BadgeType.INVICTO_PLATA));
        mBadgesDisable.put(BadgeType.INVICTO_ORO.getId(), new Badge(BadgeType.INVICTO_ORO));
        mBadgesDisable.put(BadgeType.OCHENTOSO.getId(), new Badge(BadgeType.OCHENTOSO));
        mBadgesDisable.put(BadgeType.NOVENTOSO.getId(), new Badge(BadgeType.NOVENTOSO));
        mBadgesDisable.put(BadgeType.REY_ACTUALIDAD.getId(), new Badge(BadgeType.REY_ACTUALIDAD));
        mBadgesDisable.put(BadgeType.RECORD_PLATA.getId(), new Badge(BadgeType.RECORD_PLATA));
        mBadgesDisable.put(BadgeType.RECORD_ORO.getId(), new Badge(BadgeType.RECORD_ORO));
        mBadgesDisable.put(BadgeType.BONUS.getId(), new Badge(BadgeType.BONUS));
        mBadgesDisable.put(BadgeType.TOP10_LOKED.getId(), new Badge(BadgeType.TOP10_LOKED));
        mBadgesDisable.put(BadgeType.TOP100_LOKED.getId(), new Badge(BadgeType.TOP100_LOKED));
        mBadgesDisable.put(BadgeType.PAPELON.getId(), new Badge(BadgeType.PAPELON));
        mBadgesDisable.put(BadgeType.CEBOLLITA_SUBCAMPEON.getId(), new Badge(BadgeType.CEBOLLITA_SUBCAMPEON));
        mBadgesDisable.put(BadgeType.PROFETA.getId(), new Badge(BadgeType.PROFETA));

        return mBadgesDisable;
    }

    /**
     * A null list gives an empty list, not the catalogue, while an empty list gives all 26 badges
     * as built by getAllBadges. The order of the result follows HashMap iteration, not the order
     * of the puts.
     */
    public List<Badge> getCurrentBadges(List<Achievement> userEnableBadges) {
        HashMap<Integer, Badge> allBadges = new HashMap<>();

        if (userEnableBadges != null) {
            allBadges = this.getAllBadges();

            for (Achievement achievement : userEnableBadges) {
                // Each achievement's badge id must be one of the keys put by getAllBadges; any
                // other id makes get return null, and the next line then throws
                // NullPointerException.
                Badge hashMapBadge = allBadges.get(achievement.getBadgeId());
                hashMapBadge.copyBadgeData(achievement.getBadge());
                hashMapBadge.setEnable(true);
                // Stores the badge again under its own type id; when that equals the achievement's
                // badge id, this puts the same object back in the same slot.
                allBadges.put(hashMapBadge.getType().getId(), hashMapBadge);
            }
        }

        return new ArrayList<>(allBadges.values());
    }
}
