/*
 * An item whose use opens the research screen. Only on the server side, and only for a server
 * player, it calls MasteryCommand.openScreen; on the client the use only produces the returned
 * result, which wraps the held stack and passes world.method_8608().
 */
package github.jorgaomc.item;

import github.jorgaomc.command.MasteryCommand;

import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_3222;

/**
 * The Research Book: right-click opens the research screen, as /cobblemonmastery does.
 */
public class ResearchBookItem extends class_1792 {
    public ResearchBookItem(class_1792.class_1793 settings) {
        super(settings);
    }

    @Override
    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        if (!world.method_8608() && user instanceof class_3222 player) {
            MasteryCommand.openScreen(player);
        }
        return class_1271.method_29237(user.method_5998(hand), world.method_8608());
    }
}
