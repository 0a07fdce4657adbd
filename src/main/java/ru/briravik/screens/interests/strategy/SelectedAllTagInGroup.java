/*
 * Handles selecting child 0 in the group of the category at selectedPosTag. It checks that
 * category and all of its children, then lets the shared check also check top-level entry 0 if
 * everything else is checked. If the category or its child list is missing, it returns false and
 * later handlers get the tap.
 */
package ru.briravik.screens.interests.strategy;

import java.util.List;

import ru.briravik.db.models.Category;

public class SelectedAllTagInGroup extends SelectedTag {

    public SelectedAllTagInGroup(TagSelector tagSelector) {
        super(tagSelector);
    }

    @Override
    public boolean modifySelectedPosTag(Integer selectedPosTag, Integer selectedGroupPosition, boolean isSelected) {
        if (selectedGroupPosition != null && selectedGroupPosition == 0 && isSelected) {
            Category selectedCategory = tagSelector.getCategories().get(selectedPosTag);
            if (selectedCategory == null) {
                return false;
            }

            List<Category> categories = tagSelector.getCategoriesAndSubCategories().get(selectedCategory);
            if (categories == null) {
                return false;
            }

            for (Category _category : categories) {
                _category.setChecked(true);
            }
            selectedCategory.setChecked(true);
            // Its result is ignored, because the group tap counts as handled either way.
            checkForSelectedBesidesAllTag();
            return true;
        }

        return false;
    }
}
