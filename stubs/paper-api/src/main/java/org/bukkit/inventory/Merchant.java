// Stand-in for Paper 1.21.1's API, written from ObriTro's calls (README.md, "Stand-ins").
package org.bukkit.inventory;

import java.util.List;

public interface Merchant {
    List<MerchantRecipe> getRecipes();
    void setRecipes(List<MerchantRecipe> recipes);
    MerchantRecipe getRecipe(int i);
}
