package unnamed;

/** A figure that talks. */
public class Npc extends Actor {

    // Shows a speech mark; cleared when the dialog closes.
    public boolean talking = false;
}
