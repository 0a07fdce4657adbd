/*
 * Handles selecting any child inside a category's group. When every child after the first is
 * checked, it also checks child 0 and the category itself, then runs the shared top-level check.
 * Group position 0 with a known child list is usually taken first by SelectedAllTagInGroup, which
 * runs earlier in TagSelector's list.
 */
package ru.briravik.screens.interests.strategy;

import java.util.List;

import ru.briravik.db.models.Category;

public class SelectedBesidesAllTagInGroup extends SelectedTag {

    public SelectedBesidesAllTagInGroup(TagSelector tagSelector) {
        super(tagSelector);
    }

    @Override
    public boolean modifySelectedPosTag(Integer selectedPosTag, Integer selectedGroupPosition, boolean isSelected) {
        if(selectedGroupPosition != null && isSelected)
        {
            Category selectedCategory = tagSelector.getCategories().get(selectedPosTag);
            List<Category> subCategories = tagSelector.getCategoriesAndSubCategories().get(selectedCategory);
            if(subCategories == null)
                return false;

            // Child 0 is skipped because this handler sets it. With children A, B and C where C is
            // unchecked, the loop returns false at C and nothing changes.
            boolean isFirst = true;
            for(Category _subCategory : subCategories)
            {
                if(isFirst)
                {
                    isFirst = false;
                    continue;
                }
                if(!_subCategory.isChecked())
                    return false;

            }

            subCategories.get(0).setChecked(true);
            selectedCategory.setChecked(true);
            checkForSelectedBesidesAllTag();
            // True is returned even when the shared check found other categories still unchecked.
            return true;

        }
        return false;
    }
}
