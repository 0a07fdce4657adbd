/*
 * Handles unselecting a top-level category other than entry 0 by clearing that category and entry
 * 0. It returns false in every case, and since it is last in TagSelector's list, no handler
 * follows it.
 */
package ru.briravik.screens.interests.strategy;

import ru.briravik.db.models.Category;

public class UnselectedTag extends SelectedTag {

    public UnselectedTag(TagSelector tagSelector) {
        super(tagSelector);
    }

    @Override
    public boolean modifySelectedPosTag(Integer selectedPosTag, Integer selectedGroupPosition, boolean isSelected) {
        if(selectedPosTag != 0 && selectedGroupPosition == null && !isSelected) {
            Category selectedCategory = tagSelector.getCategories().get(selectedPosTag);
            if(selectedCategory == null) {
                return false;
            }
            selectedCategory.setChecked(false);
            unselectTagAll();
        }
        return false;
    }
}
