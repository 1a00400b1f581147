/*
 * Task kinds a TaskDefinition can have; MasteryScreen picks each task's target by its kind.
 */
package github.jorgaomc.tasks;

public enum TaskType {
    DEFEAT_ANY_COUNT,
    CAPTURE_THIS,
    EVOLVE_THIS,
    DEFEAT_SPECIES,
    DEFEAT_TYPE_COUNT,
    FRIENDSHIP_AT_LEAST,
    LEVEL_UP_COUNT,
    FISH_THIS,
    RIDE_DISTANCE_BLOCKS
}
