/*
 * Maps Gender values to fixed display models with Russian titles, and back. The three models sit
 * in one shared list in the index order M, F, U, and the lookup methods depend on that order.
 */
package ru.briravik.db.utils;

import java.util.Arrays;
import java.util.List;

import ru.briravik.db.models.Gender;
import ru.briravik.db.models.GenderModel;

public class GenderUtils {

    /**
     * Arrays.asList is fixed-size, so callers of getGenderModels cannot add or remove models but
     * can replace one, which changes what the lookups return.
     */
    private static final List<GenderModel> sGenderModels = Arrays.asList(
            new GenderModel(0, "Мужской", Gender.M),
            new GenderModel(1, "Женский", Gender.F),
            new GenderModel(2, "Не выбрано", Gender.U));

    public static List<GenderModel> getGenderModels() {
        return sGenderModels;
    }

    public static GenderModel getGenderModelForGender(Gender gender) {

        // Any value other than M or F, null included, maps to the U model at index 2;
        // getGenderTitleForGender follows the same rule.
        if (gender == Gender.M) {
            return sGenderModels.get(0);
        } else if (gender == Gender.F) {
            return sGenderModels.get(1);
        } else {
            return sGenderModels.get(2);
        }
    }

    public static String getGenderTitleForGender(Gender gender) {

        if (gender == Gender.M) {
            return sGenderModels.get(0).getTitle();
        } else if (gender == Gender.F) {
            return sGenderModels.get(1).getTitle();
        } else {
            return sGenderModels.get(2).getTitle();
        }
    }

    public static Gender getGenderFromGenderModel(GenderModel gm) {
        return gm.getGender();
    }
}
