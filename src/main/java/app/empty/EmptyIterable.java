package app.empty;

import collections.EmptyIterators;

import java.util.Iterator;

final class EmptyIterable implements IndexedAccess, Traversable {
   public static final EmptyIterable INSTANCE = new EmptyIterable();

   private EmptyIterable() {
   }

   @Override
   public EmptyIterable getItem(int index) {
      // Any index, negative or past the end, returns this same empty instance and never fails.
      return INSTANCE;
   }

   @Override
   public Iterator iterator() {
      return EmptyIterators.INSTANCE;
   }
}
