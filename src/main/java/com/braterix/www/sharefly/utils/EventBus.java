/*
 * Process-wide publish/subscribe hub built on RxJava subjects and keyed by any object. Each
 * observe call adds a fresh PublishSubject to the key's list and returns it. post pushes a value
 * synchronously, on the caller's thread, into every subject under that key. unregister removes one
 * subject and drops the key once its list is empty. A subject delivers only to subscribers
 * attached before the post, so earlier posts are not replayed.
 */
package com.braterix.www.sharefly.utils;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.Subject;

public class EventBus
{
	public static boolean debugEnabled=false;
	private static final String TAG=EventBus.class.getSimpleName();
	private ConcurrentHashMap<Object, List<Subject>> subjectsByKey;
	private static EventBus instance;

	public static synchronized EventBus getInstance()
	{
		if (instance==null)
		{
			instance=new EventBus();
		}
		return instance;
	}

	private EventBus()
	{
		super();
		subjectsByKey=new ConcurrentHashMap<>();
	}

	public <T> Observable<T> observe(Object key, Class<T> clazz)
	{
		List<Subject> subjects= subjectsByKey.get(key);
		if (subjects==null)
		{
			subjects = new CopyOnWriteArrayList<>();
			subjectsByKey.put(key, subjects);
		}
		PublishSubject<T> subject= PublishSubject.create();
		// CopyOnWriteArrayList lets post iterate while another thread adds or removes subjects.
		subjects.add(subject);
		return subject;
	}

	public void post(Object key, Object data)
	{
		List<Subject> subjects=subjectsByKey.get(key);
		if (subjects!=null && subjects.size()>0)
		{
			for(Subject subject : subjects)
			{
				subject.onNext(data);
			}
		}
	}

	public void unregister(Object key, Observable observable)
	{
		List<Subject> subjects= subjectsByKey.get(key);
		if(subjects!=null)
		{
			// Matching uses equals against the stored subjects, so callers must pass back the
			// exact Observable that observe returned.
			if(observable!=null && subjects.contains(observable))
			{
				subjects.remove(observable);
			}
			if(subjects==null||subjects.isEmpty())
			{
				subjectsByKey.remove(key);
			}
		}
	}
}
