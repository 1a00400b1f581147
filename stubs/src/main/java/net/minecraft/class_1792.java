// Stand-in (stubs/) of Minecraft 1.21.1's Item, for the host.
package net.minecraft;

public class class_1792 implements class_1935 {
    final int maxCount;

    public class_1792(class_1793 settings) {
        this.maxCount = settings.maxCount;
    }

    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        return class_1271.method_22430(user.method_5998(hand));
    }

    public class_2561 method_7848() {
        class_2960 id = class_7923.field_41178.method_10221(this);
        return class_2561.method_43471("item." + id.namespace + "." + id.path.replace('/', '.'));
    }

    public class_2561 method_7864(class_1799 stack) {
        return method_7848();
    }

    public static class class_1793 {
        int maxCount = 64;

        public class_1793 method_7889(int maxCount) {
            this.maxCount = maxCount;
            return this;
        }
    }
}
