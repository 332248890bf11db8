/*
 * Unit tests for ListDifference's two operations. Each case compares the returned list with an
 * expected ArrayList through List.equals, so both the contents and their order must match.
 * secondMinusFirst should return the elements of the second list that are absent from the first.
 * firstMinusSecond should do the reverse. Elements that differ only in position count as shared,
 * and an empty input yields either an empty result or a copy of the other list.
 */
package com.dravenex.secureline.ui.view.dravenex.util;

import org.junit.Assert;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ListDifferenceTest
{
 @Test()
 public void testSecondMinusFirst()
 {
  // Case 1
  ListDifference<Integer> listDifference = new ListDifference<Integer>();
  List<Integer> listA = new ArrayList<Integer>( Arrays.asList( 1, 2, 3 , 4 , 5 ));
  List<Integer> listB = new ArrayList<Integer>( Arrays.asList( 1, 2, 3 , 4 , 5 ));
  List<Integer> c = new ArrayList<Integer>();
  // Identical lists leave nothing in either direction.
  Assert.assertTrue( "Case 1 failed." , listDifference.secondMinusFirst(listA, listB).equals(c));

  // Case 2
  listA = new ArrayList<Integer>( Arrays.asList( 1, 2, 3 , 4 , 5 ));
  listB = new ArrayList<Integer>( Arrays.asList( 1, 2, 3 , 4 ));
  c = new ArrayList<Integer>();
  // An element found only in the first list is not reported by secondMinusFirst.
  Assert.assertTrue( "Case 2 failed." , listDifference.secondMinusFirst(listA, listB).equals(c));

  // Case 3
  listA = new ArrayList<Integer>( Arrays.asList( 1, 2, 3 , 4 , 5 ));
  listB = new ArrayList<Integer>( Arrays.asList( 1, 2, 3 , 4 , 0 ));
  c = new ArrayList<Integer>( Arrays.asList( 0 ));
  // The 5 is replaced by 0, so only 0 is new in the second list.
  Assert.assertTrue( "Case 3 failed." , listDifference.secondMinusFirst(listA, listB).equals(c));

  // Case 4
  listA = new ArrayList<Integer>( Arrays.asList( 1, 2, 3 , 4 , 5 ));
  listB = new ArrayList<Integer>( Arrays.asList( 1, 2, 3 , 0 , 4 , 5 ));
  c = new ArrayList<Integer>( Arrays.asList( 0 ));
  // Inserting 0 mid-list yields just [0], which shows that elements are matched by membership, not
  // by position.
  Assert.assertTrue( "Case 4 failed." , listDifference.secondMinusFirst(listA, listB).equals(c));

  // Case 5
  listA = new ArrayList<Integer>( Arrays.asList( 1, 2, 3 , 4 , 5 ));
  listB = new ArrayList<Integer>();
  c = new ArrayList<Integer>();
  // An empty second list gives an empty result whatever the first holds.
  Assert.assertTrue( "Case 5 failed." , listDifference.secondMinusFirst(listA, listB).equals(c));

  // Case 6
  listA = new ArrayList<Integer>();
  listB = new ArrayList<Integer>( Arrays.asList( 1, 2, 3 , 4 , 5 ));
  c = new ArrayList<Integer>( Arrays.asList( 1, 2, 3 , 4 , 5 ));
  // With an empty first list, the whole second list comes back in its original order.
  Assert.assertTrue( "Case 6 failed." , listDifference.secondMinusFirst(listA, listB).equals(c));
 }

 @Test()
 public void testFirstMinusSecond()
 {
  // Case 1
  ListDifference<Integer> listDifference = new ListDifference<Integer>();
  List<Integer> listA = new ArrayList<Integer>( Arrays.asList( 1, 2, 3 , 4 , 5 ));
  List<Integer> listB = new ArrayList<Integer>( Arrays.asList( 1, 2, 3 , 4 , 5 ));
  List<Integer> c = new ArrayList<Integer>();
  Assert.assertTrue( "Case 1 failed." , listDifference.firstMinusSecond(listA, listB).equals(c));

  // Case 2
  listA = new ArrayList<Integer>( Arrays.asList( 1, 2, 3 , 4 , 5 ));
  listB = new ArrayList<Integer>( Arrays.asList( 1, 2, 3 , 4 ));
  c = new ArrayList<Integer>( Arrays.asList( 5 ));
  // The extra 5 in the first list is the only element missing from the second.
  Assert.assertTrue( "Case 2 failed." , listDifference.firstMinusSecond(listA, listB).equals(c));

  // Case 3
  listA = new ArrayList<Integer>( Arrays.asList( 1, 2, 3 , 4 , 5 ));
  listB = new ArrayList<Integer>( Arrays.asList( 1, 2, 3 , 4 , 0 ));
  c = new ArrayList<Integer>( Arrays.asList( 5 ));
  // Here 5 is missing from the second list, while the 0 that only the second list holds is not
  // reported.
  Assert.assertTrue( "Case 3 failed." , listDifference.firstMinusSecond(listA, listB).equals(c));

  // Case 4
  listA = new ArrayList<Integer>( Arrays.asList( 1, 2, 3 , 4 , 5 ));
  listB = new ArrayList<Integer>( Arrays.asList( 1, 2, 3 , 0 , 4 , 5 ));
  c = new ArrayList<Integer>();
  // Every element of the first list appears somewhere in the second, so a shifted position does
  // not count as a difference.
  Assert.assertTrue( "Case 4 failed." , listDifference.firstMinusSecond(listA, listB).equals(c));

  // Case 5
  listA = new ArrayList<Integer>( Arrays.asList( 1, 2, 3 , 4 , 5 ));
  listB = new ArrayList<Integer>();
  c = new ArrayList<Integer>( Arrays.asList( 1, 2, 3 , 4 , 5 ));
  // Subtracting an empty list returns all of the first list in order.
  Assert.assertTrue( "Case 5 failed." , listDifference.firstMinusSecond(listA, listB).equals(c));

  // Case 6
  listA = new ArrayList<Integer>();
  listB = new ArrayList<Integer>( Arrays.asList( 1, 2, 3 , 4 , 5 ));
  c = new ArrayList<Integer>();
  // An empty first list gives an empty result.
  Assert.assertTrue( "Case 6 failed." , listDifference.firstMinusSecond(listA, listB).equals(c));
 }
}
