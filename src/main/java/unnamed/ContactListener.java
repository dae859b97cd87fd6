package unnamed;

/**
 * Told when records of a type change: 1 added, 2 removed or ended, 3 changed, 4 the whole list.
 */
public interface ContactListener {
    void onItemChanged(Record record, int type, int change);

    /**
     * From FetionAgent, records is never null: it is an empty array when none of that type remain.
     */
    void onItemsUpdated(Record[] records, int type, int change);
}
