/*
 * Supplies an empty onCancelled, leaving only onDataChange for subclasses to write.
 */
package watch.stream.molive.implment;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

/**
 * A value listener whose cancellation is ignored.
 */
public abstract class DefaultValueEventListener implements ValueEventListener {
    @Override
    public void onCancelled(DatabaseError databaseError) {
    }
}
