/*
 * Base type for the tap handlers that TagSelector tries in turn. Each subclass tests in
 * modifySelectedPosTag whether a tap matches its case. If it does, the subclass changes the
 * checked flags of the shared Category objects and returns true. The two helpers keep top-level
 * entry 0 in step with the rest of the list.
 */
package ru.briravik.screens.interests.strategy;

import java.util.List;

import ru.briravik.db.models.Category;

public abstract class SelectedTag {
    private static final String TAG = "ru.briravik.screens.interests.strategy.SelectedTag";

    abstract boolean modifySelectedPosTag(Integer selectedPosTag, Integer selectedGroupPosition, boolean isSelected);

    /**
     * Shared selector, which supplies the live category list and map that every handler reads and
     * changes.
     */
    TagSelector tagSelector;

    public SelectedTag(TagSelector tagSelector) {
        this.tagSelector = tagSelector;
    }

    /**
     * Entry 0 is checked only when each later category and all of its subcategories are checked.
     * The first unchecked one returns false and leaves entry 0 unchanged. At least one category is
     * expected, because get(0) runs on success.
     */
    boolean checkForSelectedBesidesAllTag() {
        List<Category> categories = tagSelector.getCategories();
        boolean isFirstTag = true;
        for(Category _category : categories) {
            if(isFirstTag) {
                isFirstTag = false;
                continue;
            }

            if(!_category.isChecked())
                return false;

            List<Category> subCategories = tagSelector.getCategoriesAndSubCategories().get(_category);
            if(subCategories == null)
                continue;

            for(Category _subCategory : subCategories) {
                if(!_subCategory.isChecked())
                    return false;
            }
        }
        categories.get(0).setChecked(true);
        return true;
    }

    /**
     * Clears only entry 0, since unchecking any item means the whole list is no longer selected.
     */
    void unselectTagAll() {
        Category category = tagSelector.getCategories().get(0);
        if(category == null)
            return;

        category.setChecked(false);
    }
}
