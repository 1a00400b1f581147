/*
 * A plain holder for one species: its name, dex and list of task definitions.
 */
package github.jorgaomc.tasks;

import java.util.ArrayList;
import java.util.List;

public class SpeciesTasks {
    public String species;
    public int dex;
    public List<TaskDefinition> tasks = new ArrayList<>();
}
