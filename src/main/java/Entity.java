/**
 * Plain holder of position, health, attack and display flags, which Enemy extends.
 */
public class Entity {
   byte state;
   int health;
   int attack;
   boolean visible;
   int x;
   int y;
   boolean active;
}
