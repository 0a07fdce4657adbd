/*
 * Handles unselecting top-level entry 0: it clears every category and every subcategory in the
 * map, then returns true so that no later handler runs.
 */
package ru.briravik.screens.interests.strategy;

import java.util.List;

import ru.briravik.db.models.Category;

public class UnselectedAllTag extends SelectedTag {

    public UnselectedAllTag(TagSelector tagSelector) {
        super(tagSelector);
    }

    @Override
    public boolean modifySelectedPosTag(Integer selectedPosTag, Integer selectedGroupPosition, boolean isSelected) {
        if(selectedPosTag == 0 && !isSelected) {
            for(Category _category : tagSelector.getCategories()) {
                _category.setChecked(false);

                List<Category> subCategories = tagSelector.getCategoriesAndSubCategories().get(_category);

                // Categories with no list in the map have only their own flag cleared.
                if(subCategories != null) {
                    for(Category _subCategory : subCategories)
                        _subCategory.setChecked(false);
                }
            }
            return true;
        }
        return false;        }
}
