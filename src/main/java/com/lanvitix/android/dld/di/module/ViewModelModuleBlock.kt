@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.lanvitix.android.dld.di.module

import com.lanvitix.android.dld.ui.complain.add.AddComplainViewModel
import com.lanvitix.android.dld.ui.complain.detail.comment.CommentViewModel
import com.lanvitix.android.dld.ui.complain.detail.staff.ComplainDetailStaffViewModel
import com.lanvitix.android.dld.ui.complain.detail.user.ComplainDetailViewModel
import com.lanvitix.android.dld.ui.complain.history.ComplainHistoryViewModel
import com.lanvitix.android.dld.ui.complain.inbox.ComplainInboxViewModel
import com.lanvitix.android.dld.ui.contact.ContactViewModel
import com.lanvitix.android.dld.ui.content.event.calendar.EventCalendarViewModel
import com.lanvitix.android.dld.ui.content.event.detail.EventDetailViewModel
import com.lanvitix.android.dld.ui.content.event.list.EventListViewModel
import com.lanvitix.android.dld.ui.content.event.pager.EventPagerViewModel
import com.lanvitix.android.dld.ui.content.knowledge.KnowledgeListViewModel
import com.lanvitix.android.dld.ui.content.news.NewsViewModel
import com.lanvitix.android.dld.ui.content.news.detail.NewsDetailViewModel
import com.lanvitix.android.dld.ui.content.news.list.NewsListViewModel
import com.lanvitix.android.dld.ui.content.noti.NotificationViewModel
import com.lanvitix.android.dld.ui.content.noti.detail.NotificationDetailViewModel
import com.lanvitix.android.dld.ui.content.popup.PopUpViewModel
import com.lanvitix.android.dld.ui.content.service.detail.ServiceDetailViewModel
import com.lanvitix.android.dld.ui.content.service.list.ServiceListViewModel
import com.lanvitix.android.dld.ui.content.service.mapcate.ServiceMapCateViewModel
import com.lanvitix.android.dld.ui.content.service.mapcate.map.ServiceMapViewModel
import com.lanvitix.android.dld.ui.content.service.pager.ServicePagerViewModel
import com.lanvitix.android.dld.ui.form.farm.FarmViewModel
import com.lanvitix.android.dld.ui.form.farm.addedit.FarmAddEditViewModel
import com.lanvitix.android.dld.ui.form.farm.list.FarmListViewModel
import com.lanvitix.android.dld.ui.form.history.FormHistoryViewModel
import com.lanvitix.android.dld.ui.main.MainViewModel
import com.lanvitix.android.dld.ui.service.PublicServiceViewModel
import com.lanvitix.android.dld.ui.splash.SplashViewModel
import com.lanvitix.android.dld.ui.user.changepass.ChangePassViewModel
import com.lanvitix.android.dld.ui.user.editprofile.EditProfileViewModel
import com.lanvitix.android.dld.ui.user.editstaff.EditStaffViewModel
import com.lanvitix.android.dld.ui.user.forgetpass.ForgotPassViewModel
import com.lanvitix.android.dld.ui.user.link.LinkViewModel
import com.lanvitix.android.dld.ui.user.login.LoginViewModel
import com.lanvitix.android.dld.ui.user.profile.ProfileViewModel
import com.lanvitix.android.dld.ui.user.register.RegisterViewModel

import kotlin.reflect.KClass

import org.koin.core.definition.BeanDefinition
import org.koin.core.definition.Kind
import org.koin.core.definition.indexKey
import org.koin.core.instance.FactoryInstanceFactory
import org.koin.core.module.Module
import org.koin.core.parameter.ParametersHolder
import org.koin.core.registry.ScopeRegistry
import org.koin.core.scope.Scope

/**
 * Registers every view model of the app with a Koin module as a factory bound in the root scope.
 * Each block repeats the same four steps, so a new view model needs a new block of the same shape
 * and an import; leaving one out makes resolving that type fail at runtime with no error at
 * compile time.
 */
internal object ViewModelModuleBlock : Function1<Module, Unit> {
    /**
     * Takes the module to fill and adds one mapping per view model. Nothing is returned, and the
     * only state touched is the given module. Calling this twice on the same module writes every
     * key a second time, and how Koin treats that depends on its override setting, not on this
     * code.
     */
    operator override fun invoke(module: Module) {
        run {
            val splashViewModelDefinition: Function2<Scope, ParametersHolder, SplashViewModel> = SplashViewModelDefinition
            // The arguments in order are scope qualifier, primary type, qualifier, builder, kind
            // and secondary types. The root scope qualifier makes the view model resolvable from
            // any scope. The null qualifier means only one unnamed binding per class. Kind.Factory
            // means each lookup calls the builder again and no instance is cached here. The empty
            // list binds no extra supertypes, so resolving by an interface or base class will not
            // find this definition.
            val definition: BeanDefinition<SplashViewModel> = BeanDefinition<SplashViewModel>(ScopeRegistry.rootScopeQualifier, SplashViewModel::class, null, splashViewModelDefinition, Kind.Factory, emptyList<KClass<*>>())
            // FactoryInstanceFactory never holds an instance, matching Kind.Factory above. If the
            // two disagree, for example a Singleton kind wrapped in a factory, the lifetime the
            // resolver reports will not match how instances are really made.
            val factory = FactoryInstanceFactory(definition)
            // The key is built from the same primary type, a null qualifier and the root scope
            // qualifier as the definition. These three must stay equal to the definition's own
            // fields, or lookups by class will miss this mapping. Two blocks for the same class
            // with no qualifier produce the same key and collide.
            module.saveMapping(  indexKey(definition.primaryType,  null, ScopeRegistry.rootScopeQualifier), factory)
            // The pair is built and then dropped, so it has no effect on registration; only
            // saveMapping above changes the module.
            Pair(module, factory)
        }
        run {
            // Same shape as the first block. The builder object is typed as a function of scope
            // and parameters, so any runtime arguments a screen passes in reach the builder
            // through the ParametersHolder.
            val mainViewModelDefinition: Function2<Scope, ParametersHolder, MainViewModel> = MainViewModelDefinition
            val definition: BeanDefinition<MainViewModel> = BeanDefinition<MainViewModel>(ScopeRegistry.rootScopeQualifier, MainViewModel::class, null, mainViewModelDefinition, Kind.Factory, emptyList<KClass<*>>())
            val factory = FactoryInstanceFactory(definition)
            module.saveMapping(  indexKey(definition.primaryType,  null, ScopeRegistry.rootScopeQualifier), factory)
            Pair(module, factory)
        }
        run {
            // Each builder is a separately declared object of the same name plus Definition.
            // Renaming a view model class means renaming its builder and the local value here as
            // well.
            val registerViewModelDefinition: Function2<Scope, ParametersHolder, RegisterViewModel> = RegisterViewModelDefinition
            val definition: BeanDefinition<RegisterViewModel> = BeanDefinition<RegisterViewModel>(ScopeRegistry.rootScopeQualifier, RegisterViewModel::class, null, registerViewModelDefinition, Kind.Factory, emptyList<KClass<*>>())
            val factory = FactoryInstanceFactory(definition)
            module.saveMapping(  indexKey(definition.primaryType,  null, ScopeRegistry.rootScopeQualifier), factory)
            Pair(module, factory)
        }
        run {
            // The order of blocks does not matter for resolution, because each one writes its own
            // key and no block reads another. It only decides the order of saveMapping calls.
            val loginViewModelDefinition: Function2<Scope, ParametersHolder, LoginViewModel> = LoginViewModelDefinition
            val definition: BeanDefinition<LoginViewModel> = BeanDefinition<LoginViewModel>(ScopeRegistry.rootScopeQualifier, LoginViewModel::class, null, loginViewModelDefinition, Kind.Factory, emptyList<KClass<*>>())
            val factory = FactoryInstanceFactory(definition)
            module.saveMapping(  indexKey(definition.primaryType,  null, ScopeRegistry.rootScopeQualifier), factory)
            Pair(module, factory)
        }
        run {
            val profileViewModelDefinition: Function2<Scope, ParametersHolder, ProfileViewModel> = ProfileViewModelDefinition
            val definition: BeanDefinition<ProfileViewModel> = BeanDefinition<ProfileViewModel>(ScopeRegistry.rootScopeQualifier, ProfileViewModel::class, null, profileViewModelDefinition, Kind.Factory, emptyList<KClass<*>>())
            val factory = FactoryInstanceFactory(definition)
            module.saveMapping(  indexKey(definition.primaryType,  null, ScopeRegistry.rootScopeQualifier), factory)
            Pair(module, factory)
        }
        run {
            val changePassViewModelDefinition: Function2<Scope, ParametersHolder, ChangePassViewModel> = ChangePassViewModelDefinition
            val definition: BeanDefinition<ChangePassViewModel> = BeanDefinition<ChangePassViewModel>(ScopeRegistry.rootScopeQualifier, ChangePassViewModel::class, null, changePassViewModelDefinition, Kind.Factory, emptyList<KClass<*>>())
            val factory = FactoryInstanceFactory(definition)
            module.saveMapping(  indexKey(definition.primaryType,  null, ScopeRegistry.rootScopeQualifier), factory)
            Pair(module, factory)
        }
        run {
            val editProfileViewModelDefinition: Function2<Scope, ParametersHolder, EditProfileViewModel> = EditProfileViewModelDefinition
            val definition: BeanDefinition<EditProfileViewModel> = BeanDefinition<EditProfileViewModel>(ScopeRegistry.rootScopeQualifier, EditProfileViewModel::class, null, editProfileViewModelDefinition, Kind.Factory, emptyList<KClass<*>>())
            val factory = FactoryInstanceFactory(definition)
            module.saveMapping(  indexKey(definition.primaryType,  null, ScopeRegistry.rootScopeQualifier), factory)
            Pair(module, factory)
        }
        run {
            // Same pattern. The type named here must match the class literal and the generic
            // argument in the next line, or the key would be stored under one type while the
            // builder returns another.
            val linkViewModelDefinition: Function2<Scope, ParametersHolder, LinkViewModel> = LinkViewModelDefinition
            val definition: BeanDefinition<LinkViewModel> = BeanDefinition<LinkViewModel>(ScopeRegistry.rootScopeQualifier, LinkViewModel::class, null, linkViewModelDefinition, Kind.Factory, emptyList<KClass<*>>())
            val factory = FactoryInstanceFactory(definition)
            module.saveMapping(  indexKey(definition.primaryType,  null, ScopeRegistry.rootScopeQualifier), factory)
            Pair(module, factory)
        }
        run {
            val editStaffViewModelDefinition: Function2<Scope, ParametersHolder, EditStaffViewModel> = EditStaffViewModelDefinition
            val definition: BeanDefinition<EditStaffViewModel> = BeanDefinition<EditStaffViewModel>(ScopeRegistry.rootScopeQualifier, EditStaffViewModel::class, null, editStaffViewModelDefinition, Kind.Factory, emptyList<KClass<*>>())
            val factory = FactoryInstanceFactory(definition)
            module.saveMapping(  indexKey(definition.primaryType,  null, ScopeRegistry.rootScopeQualifier), factory)
            Pair(module, factory)
        }
        run {
            val forgotPassViewModelDefinition: Function2<Scope, ParametersHolder, ForgotPassViewModel> = ForgotPassViewModelDefinition
            val definition: BeanDefinition<ForgotPassViewModel> = BeanDefinition<ForgotPassViewModel>(ScopeRegistry.rootScopeQualifier, ForgotPassViewModel::class, null, forgotPassViewModelDefinition, Kind.Factory, emptyList<KClass<*>>())
            val factory = FactoryInstanceFactory(definition)
            module.saveMapping(  indexKey(definition.primaryType,  null, ScopeRegistry.rootScopeQualifier), factory)
            Pair(module, factory)
        }
        run {
            // The notification list and detail view models are two separate bindings with their
            // own keys. Each lookup returns a fresh instance, so the two never share state through
            // this module.
            val notificationViewModelDefinition: Function2<Scope, ParametersHolder, NotificationViewModel> = NotificationViewModelDefinition
            val definition: BeanDefinition<NotificationViewModel> = BeanDefinition<NotificationViewModel>(ScopeRegistry.rootScopeQualifier, NotificationViewModel::class, null, notificationViewModelDefinition, Kind.Factory, emptyList<KClass<*>>())
            val factory = FactoryInstanceFactory(definition)
            module.saveMapping(  indexKey(definition.primaryType,  null, ScopeRegistry.rootScopeQualifier), factory)
            Pair(module, factory)
        }
        run {
            val notificationDetailViewModelDefinition: Function2<Scope, ParametersHolder, NotificationDetailViewModel> = NotificationDetailViewModelDefinition
            val definition: BeanDefinition<NotificationDetailViewModel> = BeanDefinition<NotificationDetailViewModel>(ScopeRegistry.rootScopeQualifier, NotificationDetailViewModel::class, null, notificationDetailViewModelDefinition, Kind.Factory, emptyList<KClass<*>>())
            val factory = FactoryInstanceFactory(definition)
            module.saveMapping(  indexKey(definition.primaryType,  null, ScopeRegistry.rootScopeQualifier), factory)
            Pair(module, factory)
        }
        run {
            // The news, news list and news detail view models are registered separately. None is a
            // supertype binding of another, since every secondary type list is empty.
            val newsViewModelDefinition: Function2<Scope, ParametersHolder, NewsViewModel> = NewsViewModelDefinition
            val definition: BeanDefinition<NewsViewModel> = BeanDefinition<NewsViewModel>(ScopeRegistry.rootScopeQualifier, NewsViewModel::class, null, newsViewModelDefinition, Kind.Factory, emptyList<KClass<*>>())
            val factory = FactoryInstanceFactory(definition)
            module.saveMapping(  indexKey(definition.primaryType,  null, ScopeRegistry.rootScopeQualifier), factory)
            Pair(module, factory)
        }
        run {
            val newsListViewModelDefinition: Function2<Scope, ParametersHolder, NewsListViewModel> = NewsListViewModelDefinition
            val definition: BeanDefinition<NewsListViewModel> = BeanDefinition<NewsListViewModel>(ScopeRegistry.rootScopeQualifier, NewsListViewModel::class, null, newsListViewModelDefinition, Kind.Factory, emptyList<KClass<*>>())
            val factory = FactoryInstanceFactory(definition)
            module.saveMapping(  indexKey(definition.primaryType,  null, ScopeRegistry.rootScopeQualifier), factory)
            Pair(module, factory)
        }
        run {
            val newsDetailViewModelDefinition: Function2<Scope, ParametersHolder, NewsDetailViewModel> = NewsDetailViewModelDefinition
            val definition: BeanDefinition<NewsDetailViewModel> = BeanDefinition<NewsDetailViewModel>(ScopeRegistry.rootScopeQualifier, NewsDetailViewModel::class, null, newsDetailViewModelDefinition, Kind.Factory, emptyList<KClass<*>>())
            val factory = FactoryInstanceFactory(definition)
            module.saveMapping(  indexKey(definition.primaryType,  null, ScopeRegistry.rootScopeQualifier), factory)
            Pair(module, factory)
        }
        run {
            // The event pager, list, calendar and detail view models each get their own factory.
            // Asking for one never builds another unless its own builder asks for it.
            val eventPagerViewModelDefinition: Function2<Scope, ParametersHolder, EventPagerViewModel> = EventPagerViewModelDefinition
            val definition: BeanDefinition<EventPagerViewModel> = BeanDefinition<EventPagerViewModel>(ScopeRegistry.rootScopeQualifier, EventPagerViewModel::class, null, eventPagerViewModelDefinition, Kind.Factory, emptyList<KClass<*>>())
            val factory = FactoryInstanceFactory(definition)
            module.saveMapping(  indexKey(definition.primaryType,  null, ScopeRegistry.rootScopeQualifier), factory)
            Pair(module, factory)
        }
        run {
            val eventListViewModelDefinition: Function2<Scope, ParametersHolder, EventListViewModel> = EventListViewModelDefinition
            val definition: BeanDefinition<EventListViewModel> = BeanDefinition<EventListViewModel>(ScopeRegistry.rootScopeQualifier, EventListViewModel::class, null, eventListViewModelDefinition, Kind.Factory, emptyList<KClass<*>>())
            val factory = FactoryInstanceFactory(definition)
            module.saveMapping(  indexKey(definition.primaryType,  null, ScopeRegistry.rootScopeQualifier), factory)
            Pair(module, factory)
        }
        run {
            val eventCalendarViewModelDefinition: Function2<Scope, ParametersHolder, EventCalendarViewModel> = EventCalendarViewModelDefinition
            val definition: BeanDefinition<EventCalendarViewModel> = BeanDefinition<EventCalendarViewModel>(ScopeRegistry.rootScopeQualifier, EventCalendarViewModel::class, null, eventCalendarViewModelDefinition, Kind.Factory, emptyList<KClass<*>>())
            val factory = FactoryInstanceFactory(definition)
            module.saveMapping(  indexKey(definition.primaryType,  null, ScopeRegistry.rootScopeQualifier), factory)
            Pair(module, factory)
        }
        run {
            val eventDetailViewModelDefinition: Function2<Scope, ParametersHolder, EventDetailViewModel> = EventDetailViewModelDefinition
            val definition: BeanDefinition<EventDetailViewModel> = BeanDefinition<EventDetailViewModel>(ScopeRegistry.rootScopeQualifier, EventDetailViewModel::class, null, eventDetailViewModelDefinition, Kind.Factory, emptyList<KClass<*>>())
            val factory = FactoryInstanceFactory(definition)
            module.saveMapping(  indexKey(definition.primaryType,  null, ScopeRegistry.rootScopeQualifier), factory)
            Pair(module, factory)
        }
        run {
            // The service pager, list, map category, map and detail view models follow the same
            // rules: root scope, no qualifier, a new instance for every lookup.
            val servicePagerViewModelDefinition: Function2<Scope, ParametersHolder, ServicePagerViewModel> = ServicePagerViewModelDefinition
            val definition: BeanDefinition<ServicePagerViewModel> = BeanDefinition<ServicePagerViewModel>(ScopeRegistry.rootScopeQualifier, ServicePagerViewModel::class, null, servicePagerViewModelDefinition, Kind.Factory, emptyList<KClass<*>>())
            val factory = FactoryInstanceFactory(definition)
            module.saveMapping(  indexKey(definition.primaryType,  null, ScopeRegistry.rootScopeQualifier), factory)
            Pair(module, factory)
        }
        run {
            val serviceListViewModelDefinition: Function2<Scope, ParametersHolder, ServiceListViewModel> = ServiceListViewModelDefinition
            val definition: BeanDefinition<ServiceListViewModel> = BeanDefinition<ServiceListViewModel>(ScopeRegistry.rootScopeQualifier, ServiceListViewModel::class, null, serviceListViewModelDefinition, Kind.Factory, emptyList<KClass<*>>())
            val factory = FactoryInstanceFactory(definition)
            module.saveMapping(  indexKey(definition.primaryType,  null, ScopeRegistry.rootScopeQualifier), factory)
            Pair(module, factory)
        }
        run {
            val serviceMapCateViewModelDefinition: Function2<Scope, ParametersHolder, ServiceMapCateViewModel> = ServiceMapCateViewModelDefinition
            val definition: BeanDefinition<ServiceMapCateViewModel> = BeanDefinition<ServiceMapCateViewModel>(ScopeRegistry.rootScopeQualifier, ServiceMapCateViewModel::class, null, serviceMapCateViewModelDefinition, Kind.Factory, emptyList<KClass<*>>())
            val factory = FactoryInstanceFactory(definition)
            module.saveMapping(  indexKey(definition.primaryType,  null, ScopeRegistry.rootScopeQualifier), factory)
            Pair(module, factory)
        }
        run {
            val serviceMapViewModelDefinition: Function2<Scope, ParametersHolder, ServiceMapViewModel> = ServiceMapViewModelDefinition
            val definition: BeanDefinition<ServiceMapViewModel> = BeanDefinition<ServiceMapViewModel>(ScopeRegistry.rootScopeQualifier, ServiceMapViewModel::class, null, serviceMapViewModelDefinition, Kind.Factory, emptyList<KClass<*>>())
            val factory = FactoryInstanceFactory(definition)
            module.saveMapping(  indexKey(definition.primaryType,  null, ScopeRegistry.rootScopeQualifier), factory)
            Pair(module, factory)
        }
        run {
            val serviceDetailViewModelDefinition: Function2<Scope, ParametersHolder, ServiceDetailViewModel> = ServiceDetailViewModelDefinition
            val definition: BeanDefinition<ServiceDetailViewModel> = BeanDefinition<ServiceDetailViewModel>(ScopeRegistry.rootScopeQualifier, ServiceDetailViewModel::class, null, serviceDetailViewModelDefinition, Kind.Factory, emptyList<KClass<*>>())
            val factory = FactoryInstanceFactory(definition)
            module.saveMapping(  indexKey(definition.primaryType,  null, ScopeRegistry.rootScopeQualifier), factory)
            Pair(module, factory)
        }
        run {
            val knowledgeListViewModelDefinition: Function2<Scope, ParametersHolder, KnowledgeListViewModel> = KnowledgeListViewModelDefinition
            val definition: BeanDefinition<KnowledgeListViewModel> = BeanDefinition<KnowledgeListViewModel>(ScopeRegistry.rootScopeQualifier, KnowledgeListViewModel::class, null, knowledgeListViewModelDefinition, Kind.Factory, emptyList<KClass<*>>())
            val factory = FactoryInstanceFactory(definition)
            module.saveMapping(  indexKey(definition.primaryType,  null, ScopeRegistry.rootScopeQualifier), factory)
            Pair(module, factory)
        }
        run {
            val contactViewModelDefinition: Function2<Scope, ParametersHolder, ContactViewModel> = ContactViewModelDefinition
            val definition: BeanDefinition<ContactViewModel> = BeanDefinition<ContactViewModel>(ScopeRegistry.rootScopeQualifier, ContactViewModel::class, null, contactViewModelDefinition, Kind.Factory, emptyList<KClass<*>>())
            val factory = FactoryInstanceFactory(definition)
            module.saveMapping(  indexKey(definition.primaryType,  null, ScopeRegistry.rootScopeQualifier), factory)
            Pair(module, factory)
        }
        run {
            // Complaint view models, both user and staff, are bound by their concrete classes
            // only. Code that needs one must ask for the exact class.
            val addComplainViewModelDefinition: Function2<Scope, ParametersHolder, AddComplainViewModel> = AddComplainViewModelDefinition
            val definition: BeanDefinition<AddComplainViewModel> = BeanDefinition<AddComplainViewModel>(ScopeRegistry.rootScopeQualifier, AddComplainViewModel::class, null, addComplainViewModelDefinition, Kind.Factory, emptyList<KClass<*>>())
            val factory = FactoryInstanceFactory(definition)
            module.saveMapping(  indexKey(definition.primaryType,  null, ScopeRegistry.rootScopeQualifier), factory)
            Pair(module, factory)
        }
        run {
            val complainHistoryViewModelDefinition: Function2<Scope, ParametersHolder, ComplainHistoryViewModel> = ComplainHistoryViewModelDefinition
            val definition: BeanDefinition<ComplainHistoryViewModel> = BeanDefinition<ComplainHistoryViewModel>(ScopeRegistry.rootScopeQualifier, ComplainHistoryViewModel::class, null, complainHistoryViewModelDefinition, Kind.Factory, emptyList<KClass<*>>())
            val factory = FactoryInstanceFactory(definition)
            module.saveMapping(  indexKey(definition.primaryType,  null, ScopeRegistry.rootScopeQualifier), factory)
            Pair(module, factory)
        }
        run {
            val complainDetailViewModelDefinition: Function2<Scope, ParametersHolder, ComplainDetailViewModel> = ComplainDetailViewModelDefinition
            val definition: BeanDefinition<ComplainDetailViewModel> = BeanDefinition<ComplainDetailViewModel>(ScopeRegistry.rootScopeQualifier, ComplainDetailViewModel::class, null, complainDetailViewModelDefinition, Kind.Factory, emptyList<KClass<*>>())
            val factory = FactoryInstanceFactory(definition)
            module.saveMapping(  indexKey(definition.primaryType,  null, ScopeRegistry.rootScopeQualifier), factory)
            Pair(module, factory)
        }
        run {
            // The staff and user complaint detail view models are different classes with different
            // keys, so both can exist side by side without a qualifier.
            val complainDetailStaffViewModelDefinition: Function2<Scope, ParametersHolder, ComplainDetailStaffViewModel> = ComplainDetailStaffViewModelDefinition
            val definition: BeanDefinition<ComplainDetailStaffViewModel> = BeanDefinition<ComplainDetailStaffViewModel>(ScopeRegistry.rootScopeQualifier, ComplainDetailStaffViewModel::class, null, complainDetailStaffViewModelDefinition, Kind.Factory, emptyList<KClass<*>>())
            val factory = FactoryInstanceFactory(definition)
            module.saveMapping(  indexKey(definition.primaryType,  null, ScopeRegistry.rootScopeQualifier), factory)
            Pair(module, factory)
        }
        run {
            val complainInboxViewModelDefinition: Function2<Scope, ParametersHolder, ComplainInboxViewModel> = ComplainInboxViewModelDefinition
            val definition: BeanDefinition<ComplainInboxViewModel> = BeanDefinition<ComplainInboxViewModel>(ScopeRegistry.rootScopeQualifier, ComplainInboxViewModel::class, null, complainInboxViewModelDefinition, Kind.Factory, emptyList<KClass<*>>())
            val factory = FactoryInstanceFactory(definition)
            module.saveMapping(  indexKey(definition.primaryType,  null, ScopeRegistry.rootScopeQualifier), factory)
            Pair(module, factory)
        }
        run {
            // Comment view model. Same pattern as the blocks above.
            val commentViewModelDefinition: Function2<Scope, ParametersHolder, CommentViewModel> = CommentViewModelDefinition
            val definition: BeanDefinition<CommentViewModel> = BeanDefinition<CommentViewModel>(ScopeRegistry.rootScopeQualifier, CommentViewModel::class, null, commentViewModelDefinition, Kind.Factory, emptyList<KClass<*>>())
            val factory = FactoryInstanceFactory(definition)
            module.saveMapping(  indexKey(definition.primaryType,  null, ScopeRegistry.rootScopeQualifier), factory)
            Pair(module, factory)
        }
        run {
            // The pop-up view model is also a factory, so each request gets a new instance unless
            // the Android ViewModel store above Koin keeps it.
            val popUpViewModelDefinition: Function2<Scope, ParametersHolder, PopUpViewModel> = PopUpViewModelDefinition
            val definition: BeanDefinition<PopUpViewModel> = BeanDefinition<PopUpViewModel>(ScopeRegistry.rootScopeQualifier, PopUpViewModel::class, null, popUpViewModelDefinition, Kind.Factory, emptyList<KClass<*>>())
            val factory = FactoryInstanceFactory(definition)
            module.saveMapping(  indexKey(definition.primaryType,  null, ScopeRegistry.rootScopeQualifier), factory)
            Pair(module, factory)
        }
        run {
            // The farm, farm list and farm add/edit view models are three independent bindings.
            // Any shared data has to come from dependencies their builders resolve, not from this
            // module.
            val farmViewModelDefinition: Function2<Scope, ParametersHolder, FarmViewModel> = FarmViewModelDefinition
            val definition: BeanDefinition<FarmViewModel> = BeanDefinition<FarmViewModel>(ScopeRegistry.rootScopeQualifier, FarmViewModel::class, null, farmViewModelDefinition, Kind.Factory, emptyList<KClass<*>>())
            val factory = FactoryInstanceFactory(definition)
            module.saveMapping(  indexKey(definition.primaryType,  null, ScopeRegistry.rootScopeQualifier), factory)
            Pair(module, factory)
        }
        run {
            val farmListViewModelDefinition: Function2<Scope, ParametersHolder, FarmListViewModel> = FarmListViewModelDefinition
            val definition: BeanDefinition<FarmListViewModel> = BeanDefinition<FarmListViewModel>(ScopeRegistry.rootScopeQualifier, FarmListViewModel::class, null, farmListViewModelDefinition, Kind.Factory, emptyList<KClass<*>>())
            val factory = FactoryInstanceFactory(definition)
            module.saveMapping(  indexKey(definition.primaryType,  null, ScopeRegistry.rootScopeQualifier), factory)
            Pair(module, factory)
        }
        run {
            val farmAddEditViewModelDefinition: Function2<Scope, ParametersHolder, FarmAddEditViewModel> = FarmAddEditViewModelDefinition
            val definition: BeanDefinition<FarmAddEditViewModel> = BeanDefinition<FarmAddEditViewModel>(ScopeRegistry.rootScopeQualifier, FarmAddEditViewModel::class, null, farmAddEditViewModelDefinition, Kind.Factory, emptyList<KClass<*>>())
            val factory = FactoryInstanceFactory(definition)
            module.saveMapping(  indexKey(definition.primaryType,  null, ScopeRegistry.rootScopeQualifier), factory)
            Pair(module, factory)
        }
        run {
            val formHistoryViewModelDefinition: Function2<Scope, ParametersHolder, FormHistoryViewModel> = FormHistoryViewModelDefinition
            val definition: BeanDefinition<FormHistoryViewModel> = BeanDefinition<FormHistoryViewModel>(ScopeRegistry.rootScopeQualifier, FormHistoryViewModel::class, null, formHistoryViewModelDefinition, Kind.Factory, emptyList<KClass<*>>())
            val factory = FactoryInstanceFactory(definition)
            module.saveMapping(  indexKey(definition.primaryType,  null, ScopeRegistry.rootScopeQualifier), factory)
            Pair(module, factory)
        }
        run {
            // This is the last registration. A view model that has no block in this function
            // cannot be resolved through this module.
            val publicServiceViewModelDefinition: Function2<Scope, ParametersHolder, PublicServiceViewModel> = PublicServiceViewModelDefinition
            val definition: BeanDefinition<PublicServiceViewModel> = BeanDefinition<PublicServiceViewModel>(ScopeRegistry.rootScopeQualifier, PublicServiceViewModel::class, null, publicServiceViewModelDefinition, Kind.Factory, emptyList<KClass<*>>())
            val factory = FactoryInstanceFactory(definition)
            module.saveMapping(  indexKey(definition.primaryType,  null, ScopeRegistry.rootScopeQualifier), factory)
            Pair(module, factory)
        }
    }
}
