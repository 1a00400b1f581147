/*
 * Holds one player's research mastery state: progress per species, keyed by lower-cased species
 * name, plus claimed global reward tiers, claimed species reward ids and whether the research book
 * was given. toNbt and fromNbt convert all of it to and from one class_2487 tag. Species entries
 * sit at the root of that tag beside the "rewards" and "gaveBook" keys, which is why the reader
 * skips those two keys when it rebuilds species. Asking about a species that was never recorded
 * reports zero progress and does not create an entry.
 */
package github.jorgaomc.storage;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_2487;

public class PlayerMasteryData {
    public Map<String, SpeciesMastery> species = new HashMap<>();
    /**
     * Each tier is written under the rewards tag as "g" plus the tier number, so tier 3 becomes
     * key "g3".
     */
    public Set<Integer> claimedGlobalTiers = new HashSet<>();
    public Set<String> claimedSpeciesRewards = new HashSet<>();
    public boolean gaveResearchBook = false;

    /**
     * Lower-cases with Locale.ROOT so that "Pikachu" and "PIKACHU" share one entry; the first call
     * for a new name stores an empty SpeciesMastery.
     */
    public SpeciesMastery getOrCreate(String speciesName) {
        String key = speciesName.toLowerCase(Locale.ROOT);
        return species.computeIfAbsent(key, k -> new SpeciesMastery());
    }

    public void addProgress(String speciesName, int amt) {
        getOrCreate(speciesName).addProgress(amt);
    }

    /**
     * Looks the name up without creating an entry, so an unseen species returns 0 and leaves the
     * map unchanged.
     */
    public int getProgress(String speciesName) {
        SpeciesMastery s = species.get(speciesName.toLowerCase(Locale.ROOT));
        return s == null ? 0 : s.getProgress();
    }

    public class_2487 toNbt() {
        class_2487 tag = new class_2487();
        for (Map.Entry<String, SpeciesMastery> e : species.entrySet()) {
            tag.method_10566(e.getKey(), e.getValue().toNbt());
        }

        class_2487 rewards = new class_2487();

        for (int tier : claimedGlobalTiers) {
            rewards.method_10556("g" + tier, true);
        }

        class_2487 sp = new class_2487();
        for (String s : claimedSpeciesRewards) {
            sp.method_10556(s, true);
        }
        rewards.method_10566("species", sp);

        tag.method_10566("rewards", rewards);

        tag.method_10556("gaveBook", gaveResearchBook);

        return tag;
    }

    public static PlayerMasteryData fromNbt(class_2487 tag) {
        PlayerMasteryData d = new PlayerMasteryData();
        if (tag == null) return d;

        // Species entries share the root tag with the reward and book fields
        for (String key : tag.method_10541()) {
            if ("rewards".equals(key) || "gaveBook".equals(key)) continue;
            // Keys are stored exactly as read, without lower-casing; entries that were added
            // through getOrCreate are already lower case when written.
            d.species.put(key, SpeciesMastery.fromNbt(tag.method_10562(key)));
        }
        if (tag.method_10545("rewards")) {
            var rewards = tag.method_10562("rewards");
            for (String k : rewards.method_10541()) {
                // Strips the "g" prefix to recover the tier, so "g3" restores 3, while a key such
                // as "gx" fails to parse and is skipped; the nested "species" key does not start
                // with "g" and is never read as a tier.
                if (k.startsWith("g")) {
                    try {
                        d.claimedGlobalTiers.add(Integer.parseInt(k.substring(1)));
                    } catch (Exception ignored) {}
                }
            }
            if (rewards.method_10545("species")) {
                var sp = rewards.method_10562("species");
                for (String s : sp.method_10541()) {
                    // Only ids whose flag reads back as true are restored as claimed.
                    if (sp.method_10577(s)) d.claimedSpeciesRewards.add(s);
                }
            }
        }
        d.gaveResearchBook = tag.method_10577("gaveBook");
        return d;
    }
}
