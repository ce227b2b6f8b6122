/*
 * Supplies one shared object that is both an IndexedAccess and a Kotlin Sequence, and whose
 * iteration yields no elements.
 */
package app.empty;

import kotlin.collections.EmptyIterator;

import java.util.Iterator;

final class EmptyIterable implements IndexedAccess, kotlin.sequences.Sequence {
   public static final EmptyIterable INSTANCE = new EmptyIterable();

   private EmptyIterable() {
   }

   @Override
   public EmptyIterable getItem(int index) {
      // Any index, including a negative one, returns the same singleton instead of throwing.
      return INSTANCE;
   }

   @Override
   public Iterator iterator() {
      // Kotlin's shared EmptyIterator reports no next element, so any loop over this sequence ends
      // at once.
      return EmptyIterator.INSTANCE;
   }
}
