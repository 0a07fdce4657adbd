/*
 * Handles a tap that selects top-level entry 0: it checks every category and each subcategory
 * listed for it in the map, then returns true so that TagSelector tries no later handler.
 */
package ru.briravik.screens.interests.strategy;

import java.util.List;

import ru.briravik.db.models.Category;

public class SelectedAllTag extends SelectedTag {

    public SelectedAllTag(TagSelector tagSelector) {
        super(tagSelector);
    }

    @Override
    public boolean modifySelectedPosTag(Integer selectedPosTag, Integer selectedGroupPosition, boolean isSelected) {
        if(selectedPosTag == 0 && isSelected) {
            for(Category _category : tagSelector.getCategories()) {
                _category.setChecked(true);

                List<Category> subCategories = tagSelector.getCategoriesAndSubCategories().get(_category);

                // Categories with no entry in the map have no subcategories to mark.
                if(subCategories != null) {
                    for(Category _subCategory : subCategories)
                        _subCategory.setChecked(true);
                }
            }
            return true;
        }
        return false;
    }
}
