package dan.stammdaten.businessObjects;

/** Eine Pflegeaufgabe der Art Behandlungspflege (PFLEGEAUFGABEN.BEHANDLUNGSPFLEGE); das Programm fuehrt keinen Katalog dieser Aufgaben. */
public class Behandlungspflege extends BusinessObject {
}
