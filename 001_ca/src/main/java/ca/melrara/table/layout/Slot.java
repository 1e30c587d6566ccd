package ca.melrara.table.layout;

/**
 * Provides an abstraction of one particular grid slot of the grid presentation layout.
 */
final class Slot {

    /**
     * This the actual entry that is held
     */
    private final Row cell;

    /**
     * This creates an instance of the class, creating the new slot based on the entry passed.
     * 
     * @param entry the parameter
     */
    public Slot(Row entry) {
        // The field is final, so the slot holds this Row for its lifetime; new slots come only
        // from the next full layout.
        this.cell = entry;
    }

    /**
     * Returns the row cell. 
     * 
     * @return row cell
     */
    public final Row getCell() {
        Row session = cell;
        return session;
    }

}
