/*
 * Contract for builders that accumulate resource infos one at a time through add.
 */
package com.lanrivia.eclipse.analysis.similarcode.core.grouping.builders.internal;

import com.lanrivia.eclipse.analysis.similarcode.core.SimilarCodeResourceInfo;

public interface GroupingBuilder {

  void add(SimilarCodeResourceInfo resourceInfo);
}
