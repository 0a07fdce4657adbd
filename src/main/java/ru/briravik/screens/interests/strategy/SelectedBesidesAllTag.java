/*
 * Handles selecting a top-level category other than entry 0. It returns true, and checks entry 0,
 * only when every other category and subcategory is now checked.
 */
package ru.briravik.screens.interests.strategy;

public class SelectedBesidesAllTag extends SelectedTag {

    public SelectedBesidesAllTag(TagSelector tagSelector) {
        super(tagSelector);
    }

    @Override
    boolean modifySelectedPosTag(Integer selectedPosTag, Integer selectedGroupPosition, boolean isSelected) {
        if(selectedPosTag != 0 && selectedGroupPosition == null && isSelected)
            return checkForSelectedBesidesAllTag();

        return false;
    }
}
