package com.app.clmandroid.businesslogiclayer;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.app.clmandroid.dataaccesslayer.PersonDAL;
import com.app.clmandroid.domain.CheckIn;
import com.app.clmandroid.domain.Person;
import com.app.clmandroid.ui.MainClass;
import com.app.clmandroid.webservice.PersonWebService;

import java.util.ArrayList;

public class PersonsBLL {

	private Context context = null;
	private MainClass mainClass = null;
	private PersonDAL personDAL = null;

	public PersonsBLL(Context context) {
		this.context = context;
		this.mainClass = (MainClass) context.getApplicationContext();
		this.personDAL = new PersonDAL(context);
	}

	/**
	 * All persons of the event, by last name, each initial preceded by a header row; sets
	 * mainClass.allGuestCount.
	 */
	public ArrayList<Person> getAllPersonsByEvent(long eventID) {
		ArrayList<Person> persons = personDAL.GetAllPersonByEvent(eventID);
		mainClass.allGuestCount = persons.size();
		return addHeaders(persons);
	}

	public ArrayList<Person> getCheckInPersons(long eventID) {
		ArrayList<Person> persons = personDAL.GetPersonsByCheckIn(eventID);
		mainClass.checkInPersonCount = persons.size();
		return addHeaders(persons);
	}

	public ArrayList<Person> getNotCheckInPersons(long eventID) {
		ArrayList<Person> persons = personDAL.GetPersonsByNotCheckIn(eventID);
		mainClass.notCheckInPersonCount = persons.size();
		return addHeaders(persons);
	}

	/**
	 * Puts a header row (alphabet = the upper-case initial of the last name) before each new
	 * initial. Initials other than A-Z are collected in mainClass.numberHead for the index dialog.
	 */
	private ArrayList<Person> addHeaders(ArrayList<Person> persons) {
		ArrayList<Person> rows = new ArrayList<Person>();
		mainClass.numberHead = new ArrayList<Character>();
		String lastHead = "";
		for (Person person : persons) {
			String lastName = person.getLastName() == null ? "" : person.getLastName().trim();
			char initial = lastName.length() > 0 ? Character.toUpperCase(lastName.charAt(0)) : '#';
			if (!lastHead.equals(String.valueOf(initial))) {
				lastHead = String.valueOf(initial);
				if ((initial < 'A' || initial > 'Z') && !mainClass.numberHead.contains(initial)) {
					mainClass.numberHead.add(initial);
				}
				Person header = new Person();
				header.setAlphabet(lastHead);
				rows.add(header);
			}
			rows.add(person);
		}
		return rows;
	}

	/**
	 * Stores a person copied from the base event as a new, not checked in registration of eventID.
	 */
	public boolean addNewRegistrationPerson(Person person, long eventID) {
		person.setIsCheckIn(0);
		person.setIsCheckOut(0);
		return personDAL.SavePerson(person);
	}

	/**
	 * The persons of the event with the given ids; ids not found are skipped.
	 */
	public ArrayList<Person> getPersonListById(ArrayList<String> ids, long eventID) {
		ArrayList<Person> persons = new ArrayList<Person>();
		for (String id : ids) {
			Person person = personDAL.getPersonByEventAndPersonID(Long.parseLong(id.trim()), eventID);
			if (person.getPersonID() != -1) {
				persons.add(person);
			}
		}
		return persons;
	}

	/**
	 * Searches the server for people to swap in, on a worker thread; fills mainClass.swapPersonList
	 * and then tells mainClass.personSwapSearchHandler.
	 */
	public void searchSwapPerson(final String searchText) {
		new Thread() {
			public void run() {
				final ArrayList<Person> found = new PersonWebService(context).searchForSwap(searchText);
				mainClass.personSwapSearchHandler.post(new Runnable() {
					public void run() {
						mainClass.swapPersonList.clear();
						mainClass.swapPersonList.addAll(found);
						mainClass.personSwapSearchHandler.sendEmptyMessage(0);
					}
				});
			}
		}.start();
	}

	/**
	 * Asks the server to swap mainClass.swapPerson for newPerson in the event, on a worker thread,
	 * and sends the reply text to mainClass.personSwapHandler.
	 */
	public void swapPerson(final Person newPerson, final long eventID) {
		new Thread() {
			public void run() {
				String result = new PersonWebService(context).swapPerson(newPerson, eventID);
				Message message = new Message();
				message.obj = result == null ? "" : result;
				mainClass.personSwapHandler.sendMessage(message);
			}
		}.start();
	}

	/**
	 * Replaces the old attendee by the new one in the old attendee's event.
	 */
	public void updateDBAfterSwap(Person newPerson, Person oldPerson) {
		newPerson.setEventID(oldPerson.getEventID());
		newPerson.setIsCheckIn(0);
		newPerson.setIsCheckOut(0);
		newPerson.setIsNewRegistration(0);
		personDAL.DeletePersonByPersonAndEvent(null, oldPerson);
		personDAL.SavePerson(newPerson);
	}

	/**
	 * Writes a log line for a check-in (CI), check-out (CO) or their undo (UCI, UCO).
	 */
	public void logCheckin(CheckIn checkIn, String action, String signature) {
		Log.i("CheckinLog", action + " event " + checkIn.getEventID() + " person "
				+ checkIn.getPersonID() + " at " + checkIn.getCheckInDateTime()
				+ " by " + mainClass.loginUser.getPersonID() + " signature " + signature);
	}

	public void logCheckinSync(String eventId) {
		Log.i("CheckinLog", "sync check-ins of event " + eventId + " by "
				+ mainClass.loginUser.getPersonID());
	}
}
