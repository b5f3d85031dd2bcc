/*
 * A sample program whose printed lines each depend on a different language feature. Static
 * initializers run in textual order, and calls go through an interface and an abstract class to
 * subclass overrides and super calls. It also runs a Runnable on a thread that main joins, keeps a
 * static counter across instances, throws and catches a checked exception that carries a field,
 * and numbers instances from a static field.
 */
import java.util.Vector;

public class Zoo {
    static int created;
    /**
     * log gathers its value in textual order, first from this initializer and then from the two
     * static blocks, so main prints "start,static1,static2".
     */
    static String log = "start";
    static { log = log + ",static1"; }
    /**
     * Each new Zoo takes the next value of created: z1 gets 1, z2 gets 2, and created ends at 2.
     */
    int id = ++created;
    String name;

    interface Speaker { String speak(); }

    static class Counter {
        static int total = 0;
        int n;
        /**
         * total counts constructions across all Counter instances, while n is per instance.
         */
        Counter(int start) { n = start; total++; }
        int next() { return ++n; }
    }

    static class ZooException extends Exception {
        int code;
        ZooException(String msg, int code) { super(msg); this.code = code; }
    }

    static abstract class Animal implements Speaker {
        String name;
        Animal(String name) { this.name = name; }
        /**
         * Dog() calls super(), which chains here and sets the name to "nobody".
         */
        Animal() { this("nobody"); }
        public String speak() { return name + " makes a sound"; }
        abstract int legs();
        /**
         * legs() dispatches to the subclass, so Rex prints as "Animal(Rex, 4 legs)".
         */
        public String toString() { return "Animal(" + name + ", " + legs() + " legs)"; }
    }

    static class Dog extends Animal {
        Dog(String name) { super(name); }
        Dog() { super(); }
        /**
         * Appends to the inherited text, giving "Rex makes a sound: woof".
         */
        public String speak() { return super.speak() + ": woof"; }
        int legs() { return 4; }
    }

    static class Bird extends Animal implements Runnable {
        int flights;
        Bird(String name) { super(name); }
        int legs() { return 2; }
        /**
         * Adds 3 to flights. main joins the thread before reading the field, so "flights 3" is
         * printed.
         */
        public void run() { for (int i = 0; i < 3; i++) flights++; }
    }

    static { log = log + ",static2"; }

    Zoo(String name) { this.name = name; }

    static void check(int legs) throws ZooException {
        // check(2) passes, and check(4) throws with code 4, so "not reached" is skipped and
        // "caught too many legs 4" is printed.
        if (legs > 3) throw new ZooException("too many legs", legs);
    }

    public static void main(String[] args) throws Exception {
        System.out.println(log);
        // With no arguments this prints "args: 0".
        System.out.println("args: " + args.length + (args.length > 0 ? " " + args[0] : ""));
        Vector animals = new Vector();
        animals.addElement(new Dog("Rex"));
        animals.addElement(new Dog());
        Bird b = new Bird("Tweety");
        animals.addElement(b);
        for (int i = 0; i < animals.size(); i++) {
            Speaker s = (Speaker) animals.elementAt(i);
            System.out.println(s.speak());
            System.out.println(animals.elementAt(i));
        }
        // Printing the Vector uses each element's toString.
        System.out.println(animals);
        Thread t = new Thread(b);
        t.start();
        t.join();
        System.out.println("flights " + b.flights);
        Counter c = new Counter(10);
        // Starting at 10, two calls to next leave n at 12, and one construction leaves total at 1.
        c.next(); c.next();
        System.out.println("counter " + c.n + " total " + Counter.total);
        try {
            check(2);
            check(4);
            System.out.println("not reached");
        } catch (ZooException e) {
            System.out.println("caught " + e.getMessage() + " " + e.code);
        }
        Zoo z1 = new Zoo("a"), z2 = new Zoo("b");
        System.out.println(z1.id + " " + z2.id + " " + created);
    }
}
