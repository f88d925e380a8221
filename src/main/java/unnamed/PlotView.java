package unnamed;

/**
 * The lod ids a save keeps, and the loader that loads a map with the loading screen showing.
 */
final class PlotView {

   int lodCount;
   int[] lodIds = new int[0];
   GameCanvas loader;

   PlotView(GameCanvas loader) {
      // The canvas serves as this loader.
      this.loader = loader;
   }
}
