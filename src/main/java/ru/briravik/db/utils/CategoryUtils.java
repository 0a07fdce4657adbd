/*
 * Helpers for a two-level category list with check state. cacList holds top-level categories, and
 * ccMap maps some of them to child lists. In both levels, index 0 is a summary entry that the
 * loops skip and that setCheckedCategoryForCategoryIds sets from the others. Check flags are
 * derived from an array of ids and read back as positions or as leaf categories, and id arrays are
 * converted to a JSONArray.
 */
package ru.briravik.db.utils;

import com.google.common.primitives.Ints;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;

import ru.briravik.db.models.Category;
import ru.briravik.db.storages.CategoryStorage;

public class CategoryUtils {

    private static final String TAG = CategoryUtils.class.getName();

    /**
     * The result keeps the order of ids, one entry per id, holding whatever storage.getCategory
     * returns for it.
     */
    public static List<Category> getCategoriesForIds(CategoryStorage storage, int[] ids) {

        List<Category> categories = new ArrayList<>();

        for (int i = 0; i < ids.length; ++i) {

            categories.add(storage.getCategory(ids[i]));
        }
        return categories;
    }

    /**
     * Inverse of getCategoriesForIds: ids come out in list order, and an empty list gives an empty
     * array.
     */
    public static int[] getFilterCategoryIds(List<Category> categories) {

        int[] filterCatIds = new int[categories.size()];

        for (int i = 0; i < categories.size(); ++i) {

            filterCatIds[i] = categories.get(i).getId();
        }
        return filterCatIds;
    }

    public static JSONArray getFilterCategoryIdsJsonArray(int[] ids) {

        JSONArray res = new JSONArray();

        for (int i = 0; i < ids.length; ++i) {
            res.put(ids[i]);
        }
        return res;
    }

    /**
     * A category without children is checked when its id is in checkedIds. One with children is
     * checked only when every child after index 0 is, and that child list's index 0 entry gets the
     * same flag. hasAllCategory forces every flag to true. cacList must not be empty, because its
     * index 0 entry receives the final flag.
     */
    public static void setCheckedCategoryForCategoryIds(
            List<Category> cacList,
            Map<Category, List<Category>> ccMap,
            int[] checkedIds,
            boolean hasAllCategory) {

        // Stays true until some top-level entry ends up unchecked. For example, with checkedIds
        // {3} and childless entries at indexes 1 and 2 with ids 3 and 5, index 1 is checked, index
        // 2 is not, and cacList.get(0) ends up unchecked.
        boolean anyChecked = true;
        for (int i = 0; i < cacList.size(); ++i) {

            if (i == 0) {
                continue;
            }

            Category cac = cacList.get(i);
            List<Category> sacList = ccMap.get(cac);

            if (sacList == null) {

                boolean isChecked = Ints.contains(checkedIds, cac.getId()) || hasAllCategory;
                cac.setChecked(isChecked);

                if (isChecked) {
                    // A checked entry skips the reset below, so only unchecked entries reach
                    // anyChecked = false.
                    continue;
                }
            } else {

                boolean allChecked = true;

                for (int j = 0; j < sacList.size(); ++j) {

                    if (j == 0) {
                        continue;
                    }

                    Category sac = sacList.get(j);
                    boolean isChecked = Ints.contains(checkedIds, sac.getId()) || hasAllCategory;
                    sac.setChecked(isChecked);

                    if (!isChecked) {
                        allChecked = false;
                    }
                }

                // With an empty child list, or one holding only the summary entry, allChecked
                // stays true and the group counts as checked.
                sacList.get(0).setChecked(allChecked);
                cac.setChecked(allChecked);

                if (allChecked) {
                    continue;
                }
            }

            anyChecked = false;
        }

        cacList.get(0).setChecked(anyChecked);
    }

    /**
     * Returns the indexes of checked entries, including 0 when the summary entry is checked.
     */
    public static Set<Integer> getCheckedPositions(List<Category> cacList) {

        Set<Integer> groupPosSet = new HashSet<>();

        for (int i = 0; i < cacList.size(); ++i) {

            Category cac = cacList.get(i);

            if (cac.isChecked()) {
                groupPosSet.add(i);
            }
        }

        return groupPosSet;
    }

    /**
     * Collects checked leaves: top-level entries without children, or the children of those that
     * have them. It skips index 0 of each list and any category with id 0; a parent with children
     * is never added itself.
     */
    public static List<Category> getCheckedCategories(
            List<Category> cacList,
            Map<Category, List<Category>> ccMap) {

        List<Category> categories = new ArrayList<>();

        for (int i = 0; i < cacList.size(); ++i) {

            if (i == 0) {
                continue;
            }

            Category cac = cacList.get(i);
            List<Category> sacList = ccMap.get(cac);

            if (sacList == null) {

                if (cac.isChecked() && cac.getId() != 0) {
                    categories.add(cac);
                }
            } else {

                for (int j = 0; j < sacList.size(); ++j) {

                    if (j == 0) {
                        continue;
                    }

                    Category sac = sacList.get(j);

                    if (sac.isChecked() && sac.getId() != 0) {
                        categories.add(sac);
                    }
                }
            }
        }

        return categories;
    }

    /**
     * Same walk as getCheckedCategories but ignores check flags, returning every leaf with a
     * non-zero id.
     */
    public static List<Category> getAllCategories(
            List<Category> cacList,
            Map<Category, List<Category>> ccMap) {

        List<Category> categories = new ArrayList<>();

        for (int i = 0; i < cacList.size(); ++i) {

            if (i == 0) {
                continue;
            }

            Category cac = cacList.get(i);
            List<Category> sacList = ccMap.get(cac);

            if (sacList == null) {

                if (cac.getId() != 0) {
                    categories.add(cac);
                }
            } else {

                for (int j = 0; j < sacList.size(); ++j) {

                    if (j == 0) {
                        continue;
                    }

                    Category sac = sacList.get(j);

                    if (sac.getId() != 0) {
                        categories.add(sac);
                    }
                }
            }
        }

        return categories;
    }

}
