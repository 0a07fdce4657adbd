/*
 * Handles unselecting a child other than child 0 in a category's group. It clears the category,
 * its child 0 and top-level entry 0, since neither the group nor the whole list is fully selected
 * any more.
 */
package ru.briravik.screens.interests.strategy;

import java.util.List;

import ru.briravik.db.models.Category;

public class UnselectedTagInGroup extends SelectedTag {

    public UnselectedTagInGroup(TagSelector tagSelector) {
        super(tagSelector);
    }

    @Override
    public boolean modifySelectedPosTag(Integer selectedPosTag, Integer selectedGroupPosition, boolean isSelected) {
        if(selectedGroupPosition != null && selectedGroupPosition != 0 && !isSelected) {
            Category selectedCategory = tagSelector.getCategories().get(selectedPosTag);
            if(selectedCategory == null) {
                return false;
            }
            selectedCategory.setChecked(false);
            List<Category> categories = tagSelector.getCategoriesAndSubCategories().get(selectedCategory);

            // A category without a child list only loses its own flag.
            if(categories != null)
                categories.get(0).setChecked(false);
            unselectTagAll();
            return true;
        }
        return false;
    }
}
