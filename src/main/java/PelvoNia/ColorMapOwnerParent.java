/*
 * Extends ColorMapOwner, so implementers take color updates plus four more callbacks.
 */
package PelvoNia;

public interface ColorMapOwnerParent extends ColorMapOwner
  {void setAwaitingPoint(boolean state);
   void message(String s,boolean inform_user_p);
   public void sendColorMapToMemory(int indexIn256Array);
   public void showParmFrame();
  }; // end ColorMapOwnerParent
