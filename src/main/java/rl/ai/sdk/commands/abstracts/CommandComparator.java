/*
 * Orders commands so those without dictionary patterns come first, then by Levenshtein distance,
 * lowest first.
 */
package rl.ai.sdk.commands.abstracts;

import java.util.Comparator;

public class CommandComparator implements Comparator<Command>
{

  @Override
  public int compare(Command o1, Command o2)
  {
    //Commands with patterns sort after commands without patterns.
    if(o1.hasPatterns()!=o2.hasPatterns())
    {
      if(o1.hasPatterns())
        return 1;
      if(o2.hasPatterns())
        return -1;
    }
    Integer l1 = o1.getLevenshteinDistance();
    Integer l2 = o2.getLevenshteinDistance();
    return l1.compareTo(l2);
  }
  
  /**
   * Returns 0 when both values are null or both are non-null; with only one null, emptyIsHigh
   * decides whether the null side ranks higher.
   */
  public int nullComparison(Integer o1, Integer o2, boolean emptyIsHigh)
  {
    int ret = 1;
    if (o1==o2)
      ret = 0;
    else if (o1==null)
      ret = emptyIsHigh ? 1 : -1;
    else if (o2 == null)
      ret = emptyIsHigh ? -1 : 1;
    else
      ret = 0;
    return ret;
  }

}
