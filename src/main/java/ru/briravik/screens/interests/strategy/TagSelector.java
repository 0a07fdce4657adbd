/*
 * Routes a tap on the interests list to a chain of handlers that update the checked flags of the
 * given Category objects in place. Top-level entry 0 and child 0 of each group act as select-all
 * items, and the handlers keep them consistent with the other items. The list and map are held by
 * reference and read through the getters, so every change appears in the caller's own objects.
 */
package ru.briravik.screens.interests.strategy;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ru.briravik.db.models.Category;

public class TagSelector {

    private static final String TAG = "ru.briravik.screens.interests.strategy.TagSelector";

    private List<SelectedTag> mSelectedTags;
    private List<Category> mCategories;
    private Map<Category, List<Category>> mCategoriesAndSubCategories;

    public TagSelector(List<Category> categories, Map<Category, List<Category>> categoriesAndSubCategories)
    {
        mCategories = categories;
        mCategoriesAndSubCategories = categoriesAndSubCategories;

        mSelectedTags = new ArrayList<>();

        // Order matters because the first handler that returns true wins. For example, group
        // position 0 with a known child list is handled by SelectedAllTagInGroup before
        // SelectedBesidesAllTagInGroup sees it.
        mSelectedTags.add(new SelectedAllTag(this));
        mSelectedTags.add(new SelectedAllTagInGroup(this));
        mSelectedTags.add(new SelectedBesidesAllTagInGroup(this));
        mSelectedTags.add(new SelectedBesidesAllTag(this));

        mSelectedTags.add(new UnselectedAllTag(this));
        mSelectedTags.add(new UnselectedAllTagInGroup(this));
        mSelectedTags.add(new UnselectedTagInGroup(this));
        mSelectedTags.add(new UnselectedTag(this));
    }

    /**
     * The handlers treat a null group position as a tap on a top-level category. The loop stops at
     * the first handler that reports the tap as handled, and if none does, nothing else happens.
     */
    public void modifySelectedPosTag(Integer selectedPosTag, Integer selectedGroupPosition, boolean isSelected) {
        for(SelectedTag selectedTag : mSelectedTags) {
            if(selectedTag.modifySelectedPosTag(selectedPosTag, selectedGroupPosition, isSelected))
                return;
        }
    }

    public List<Category> getCategories() {
        return mCategories;
    }

    public Map<Category,List<Category>> getCategoriesAndSubCategories() {
        return mCategoriesAndSubCategories;
    }
}
