/*
 * One parsed ad response: the ads, their list positions, and a continuation token that the placer
 * stores to request the next page.
 */
package com.qualetia.android;

class AdResponse {
  final AdDataImpl[] ads;
  final Positioning positioning;

  static class Positioning {
    final int[] positions;
    final String continuationToken;

    Positioning(int[] positions, String continuationToken) {
      this.positions = positions;
      this.continuationToken = continuationToken;
    }
  }

  AdResponse(AdDataImpl[] ads, Positioning positioning) {
    this.ads = ads;
    this.positioning = positioning;
  }
}
