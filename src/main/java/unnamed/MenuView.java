package unnamed;

final class MenuView {

   GameCanvas game;

   MenuView(GameCanvas game) {
      this.game = game;
   }

   // Page 1 is the record page: it reads that slot's header, which MenuScreen shows.
   final void showMenu(int page) {
      // Reads the header of the slot given by page.
      game.saveManager.loadHeader(page);
   }
}
