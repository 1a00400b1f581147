/*
 * Network payload carrying one species key string under the claim_species_reward id. CODEC pairs
 * the speciesKey accessor with class_9135.field_48554 and reconstructs the record through its
 * canonical constructor, so the string is the only data sent.
 */
package github.jorgaomc.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record ClaimSpeciesRewardPayload(String speciesKey) implements class_8710 {
    public static final class_2960 ID = class_2960.method_60655("cobblemonresearchtasks", "claim_species_reward");
    public static final class_8710.class_9154<ClaimSpeciesRewardPayload> TYPE = new class_8710.class_9154<>(ID);
    public static final class_9139<class_9129, ClaimSpeciesRewardPayload> CODEC = class_9139.method_56434(
            class_9135.field_48554, ClaimSpeciesRewardPayload::speciesKey, ClaimSpeciesRewardPayload::new
    );
    @Override public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
}
