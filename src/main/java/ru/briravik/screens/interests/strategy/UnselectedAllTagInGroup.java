/*
 * Handles unselecting child 0 in the group of the category at selectedPosTag. It clears every
 * child and the category, then clears top-level entry 0, since the whole list is no longer fully
 * selected. If the category or its child list is missing, it returns false so that later handlers
 * may try.
 */
package ru.briravik.screens.interests.strategy;

import java.util.List;

import ru.briravik.db.models.Category;

public class UnselectedAllTagInGroup extends SelectedTag {

    public UnselectedAllTagInGroup(TagSelector tagSelector) {
        super(tagSelector);
    }

    @Override
    public boolean modifySelectedPosTag(Integer selectedPosTag, Integer selectedGroupPosition, boolean isSelected) {
        if(selectedGroupPosition != null && selectedGroupPosition == 0 && !isSelected) {
            Category selectedCategory = tagSelector.getCategories().get(selectedPosTag);
            if(selectedCategory == null) {
                return false;
            }

            List<Category> categories = tagSelector.getCategoriesAndSubCategories().get(selectedCategory);
            if(categories == null) {
                return false;
            }

            for(Category _subCategory : categories) {
                _subCategory.setChecked(false);
            }
            selectedCategory.setChecked(false);
            unselectTagAll();

            return true;
        }
        return false;
    }
}
