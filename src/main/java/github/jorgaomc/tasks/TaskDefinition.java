/*
 * A plain task definition; amount and friendship are boxed so they can be absent, and
 * getAmountOrDefault substitutes a default.
 */
package github.jorgaomc.tasks;

public class TaskDefinition {
    public String id;
    public TaskType type;
    public String title;
    public Integer amount;
    public String targetSpecies;
    public String targetType;
    public Integer friendship;
    public String move;
    public String baitId;

    public int getAmountOrDefault(int def) {
        return amount != null ? amount : def;
    }
}
